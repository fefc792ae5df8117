package com.example.leonhacker;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * It should not be modified by hand.
 */

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f030002;

    public static int ic_launcher_background=0x7f030005;

    public static int purple_200=0x7f030008;

    public static int purple_500=0x7f030009;

    public static int purple_700=0x7f03000a;

    public static int teal_200=0x7f03000b;

    public static int teal_700=0x7f03000c;

    public static int white=0x7f03000f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_bell=0x7f050001;

    public static int ic_bolt=0x7f050002;

    public static int ic_bug=0x7f050003;

    public static int ic_bulb=0x7f050004;

    public static int ic_calendar=0x7f050005;

    public static int ic_camera=0x7f05000c;

    public static int ic_edit=0x7f05000d;

    public static int ic_feedback=0x7f05000e;

    public static int ic_flame=0x7f05000f;

    public static int ic_groups=0x7f050010;

    public static int ic_home=0x7f050011;

    public static int ic_launcher_background=0x7f050012;

    public static int ic_launcher_foreground=0x7f050013;

    public static int ic_more=0x7f050014;

    public static int ic_report=0x7f050015;

    public static int ic_send=0x7f050016;

    public static int ic_sync=0x7f050017;

    public static int ic_timer=0x7f050018;

    public static int medal_bronze=0x7f050019;

    public static int medal_gold=0x7f05001a;

    public static int medal_silver=0x7f05001b;

    public static int wcheck_off=0x7f050029;

    public static int wcheck_on=0x7f05002a;

    public static int wcircle_fill=0x7f05002b;

    public static int wcircle_ring=0x7f05002c;

    public static int widget_bg=0x7f05002d;

    public static int widget_bg_c=0x7f05002e;

    public static int widget_bg_g=0x7f05002f;

    public static int widget_bg_o=0x7f050030;

    public static int widget_bg_r=0x7f050031;

    public static int widget_bg_y=0x7f050032;

    public static int wrow_bg=0x7f050033;

    public static int wstep_bg=0x7f050034;

    public static int wstreak_bg=0x7f050035;
  }

  public static final class id {
    private id() {}

    public static int i_accent=0x7f060031;

    public static int i_bar=0x7f060032;

    public static int i_check=0x7f060033;

    public static int i_check_bg=0x7f060034;

    public static int i_clock=0x7f060035;

    public static int i_flame=0x7f060036;

    public static int i_minus=0x7f060037;

    public static int i_name=0x7f060038;

    public static int i_plus=0x7f060039;

    public static int i_root=0x7f06003a;

    public static int i_streak=0x7f06003b;

    public static int i_streak_pill=0x7f06003c;

    public static int i_sub=0x7f06003d;

    public static int i_timer=0x7f06003e;

    public static int s_best=0x7f06004f;

    public static int s_empty=0x7f060050;

    public static int s_flame1=0x7f060051;

    public static int s_flame2=0x7f060052;

    public static int s_flame3=0x7f060053;

    public static int s_flame4=0x7f060054;

    public static int s_flame5=0x7f060055;

    public static int s_flame6=0x7f060056;

    public static int s_list=0x7f060057;

    public static int s_medal1=0x7f060058;

    public static int s_medal2=0x7f060059;

    public static int s_medal3=0x7f06005a;

    public static int s_medal4=0x7f06005b;

    public static int s_medal5=0x7f06005c;

    public static int s_medal6=0x7f06005d;

    public static int s_name1=0x7f06005e;

    public static int s_name2=0x7f06005f;

    public static int s_name3=0x7f060060;

    public static int s_name4=0x7f060061;

    public static int s_name5=0x7f060062;

    public static int s_name6=0x7f060063;

    public static int s_rank1=0x7f060064;

    public static int s_rank2=0x7f060065;

    public static int s_rank3=0x7f060066;

    public static int s_rank4=0x7f060067;

    public static int s_rank5=0x7f060068;

    public static int s_rank6=0x7f060069;

    public static int s_rate1=0x7f06006a;

    public static int s_rate2=0x7f06006b;

    public static int s_rate3=0x7f06006c;

    public static int s_rate4=0x7f06006d;

    public static int s_rate5=0x7f06006e;

    public static int s_rate6=0x7f06006f;

    public static int s_refresh=0x7f060070;

    public static int s_root=0x7f060071;

    public static int s_row1=0x7f060072;

    public static int s_row2=0x7f060073;

    public static int s_row3=0x7f060074;

    public static int s_row4=0x7f060075;

    public static int s_row5=0x7f060076;

    public static int s_row6=0x7f060077;

    public static int s_streak1=0x7f060078;

    public static int s_streak2=0x7f060079;

    public static int s_streak3=0x7f06007a;

    public static int s_streak4=0x7f06007b;

    public static int s_streak5=0x7f06007c;

    public static int s_streak6=0x7f06007d;

    public static int w_bar=0x7f060093;

    public static int w_empty=0x7f060094;

    public static int w_header=0x7f060095;

    public static int w_list=0x7f060096;

    public static int w_pct=0x7f060097;

    public static int w_refresh=0x7f060098;

    public static int w_root=0x7f060099;

    public static int w_spin=0x7f06009a;

    public static int w_sub=0x7f06009b;
  }

  public static final class layout {
    private layout() {}

    public static int widget_item=0x7f080009;

    public static int widget_summary=0x7f08000a;

    public static int widget_today=0x7f08000b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f090000;

    public static int ic_launcher_foreground=0x7f090001;

    public static int ic_launcher_round=0x7f090002;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0a0001;

    public static int widget_summary_desc=0x7f0a0053;

    public static int widget_today_desc=0x7f0a0054;
  }

  public static final class style {
    private style() {}

    public static int Theme_LeonHacker=0x7f0b0008;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f0d0000;

    public static int data_extraction_rules=0x7f0d0001;

    public static int summary_widget_info=0x7f0d0002;

    public static int today_widget_info=0x7f0d0003;

    public static int update_paths=0x7f0d0004;
  }
}
