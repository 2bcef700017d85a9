package br.com.welrinex.launcher;

public final class R {

  public static final class color {
    public static final int cartao=0x7f010000;
    public static final int cartao2=0x7f010001;
    public static final int dourado=0x7f010002;
    public static final int fundo=0x7f010003;
    public static final int fundo2=0x7f010004;
    public static final int muted=0x7f010005;
    public static final int texto=0x7f010006;
    public static final int verde=0x7f010007;
    public static final int verde_claro=0x7f010008;
    public static final int verde_escuro=0x7f010009;
  }

  public static final class drawable {
    public static final int bg_premium=0x7f020000;
    public static final int botao_sec=0x7f020001;
    public static final int botao_verde=0x7f020002;
    public static final int cartao=0x7f020003;
    public static final int chip=0x7f020004;
    public static final int dot=0x7f020005;
    public static final int hero=0x7f020006;
    public static final int ic_launcher_foreground=0x7f020007;
    public static final int input=0x7f020008;
    public static final int logo_ring=0x7f020009;
  }

  public static final class id {
    public static final int atualizar=0x7f030000;
    public static final int copiar=0x7f030001;
    public static final int detalhe=0x7f030002;
    public static final int discord=0x7f030003;
    public static final int gta=0x7f030004;
    public static final int ip=0x7f030005;
    public static final int jogar=0x7f030006;
    public static final int nick=0x7f030007;
    public static final int site=0x7f030008;
    public static final int status=0x7f030009;
  }

  public static final class layout {
    public static final int activity_main=0x7f040000;
  }

  public static final class mipmap {
    public static final int ic_launcher=0x7f050000;
    public static final int ic_launcher_round=0x7f050001;
  }

  public static final class style {
    public static final int Theme_Nevasca=0x7f060000;
  }
}
