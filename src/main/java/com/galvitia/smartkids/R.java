package com.galvitia.smartkids;

/** Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
    public static final class anim {
        public static final int slide_down_in=0x7f040000;
        public static final int slide_down_out=0x7f040001;
        public static final int slide_left_in=0x7f040002;
        public static final int slide_left_out=0x7f040003;
        public static final int slide_right_in=0x7f040004;
        public static final int slide_right_out=0x7f040005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int award=0x7f020000;
        public static final int background=0x7f020001;
        public static final int banner=0x7f020002;
        public static final int blank=0x7f020003;
        public static final int blank80=0x7f020004;
        public static final int blankbig=0x7f020005;
        public static final int btnback=0x7f020006;
        public static final int btncall=0x7f020007;
        public static final int btncatalog=0x7f020008;
        public static final int btncontact=0x7f020009;
        public static final int btncontact_onclick=0x7f02000a;
        public static final int btndesc=0x7f02000b;
        public static final int btndirectory=0x7f02000c;
        public static final int btndirectory_onclick=0x7f02000d;
        public static final int btnfeedback=0x7f02000e;
        public static final int btnfeedback_onclick=0x7f02000f;
        public static final int btnfloor=0x7f020010;
        public static final int btnfloor_onclick=0x7f020011;
        public static final int btngallery=0x7f020012;
        public static final int btngallery_onclick=0x7f020013;
        public static final int btnhome=0x7f020014;
        public static final int btninfo=0x7f020015;
        public static final int btninfo_onclick=0x7f020016;
        public static final int btnlatest=0x7f020017;
        public static final int btnlatest_onclick=0x7f020018;
        public static final int btnlisting=0x7f020019;
        public static final int btnlisting_onclick=0x7f02001a;
        public static final int btnlocator=0x7f02001b;
        public static final int btnlogout=0x7f02001c;
        public static final int btnmail=0x7f02001d;
        public static final int btnmap=0x7f02001e;
        public static final int btnnearby=0x7f02001f;
        public static final int btnnearby_onclick=0x7f020020;
        public static final int btnprofile=0x7f020021;
        public static final int btnrefresh=0x7f020022;
        public static final int btnroute=0x7f020023;
        public static final int btnshare=0x7f020024;
        public static final int btnsubmit=0x7f020025;
        public static final int btnsurvey=0x7f020026;
        public static final int btnsurvey_onclick=0x7f020027;
        public static final int btnvideo=0x7f020028;
        public static final int btnvideo_onclick=0x7f020029;
        public static final int btnweb=0x7f02002a;
        public static final int contact=0x7f02002b;
        public static final int contacttop=0x7f02002c;
        public static final int feedback=0x7f02002d;
        public static final int gallery=0x7f02002e;
        public static final int gallerytop=0x7f02002f;
        public static final int icon=0x7f020030;
        public static final int iconred=0x7f020031;
        public static final int info=0x7f020032;
        public static final int infotop=0x7f020033;
        public static final int logo1=0x7f020034;
        public static final int map=0x7f020035;
        public static final int map_onclick=0x7f020036;
        public static final int playvideo=0x7f020037;
        public static final int register=0x7f020038;
        public static final int register_onclick=0x7f020039;
        public static final int sharebackground=0x7f02003a;
        public static final int sharecancel=0x7f02003b;
        public static final int sharefb=0x7f02003c;
        public static final int sharemail=0x7f02003d;
        public static final int sharetwitter=0x7f02003e;
        public static final int shoplist=0x7f02003f;
        public static final int shoplist_onclick=0x7f020040;
        public static final int splash=0x7f020041;
        public static final int survey=0x7f020042;
        public static final int survey_onclick=0x7f020043;
        public static final int top=0x7f020044;
        public static final int topbg=0x7f020045;
        public static final int toppin=0x7f020046;
        public static final int twitter_icon=0x7f020047;
        public static final int video=0x7f020048;
        public static final int videotop=0x7f020049;
    }
    public static final class id {
        public static final int ScrollView02=0x7f070014;
        public static final int btnback=0x7f070001;
        public static final int btnmap=0x7f070002;
        public static final int btnrefresh=0x7f070013;
        public static final int btnshare=0x7f070012;
        public static final int ed_search=0x7f070003;
        public static final int fblogout=0x7f07001a;
        public static final int imgview=0x7f070015;
        public static final int iv_company=0x7f070006;
        public static final int ll_twitter=0x7f07000a;
        public static final int main_cancel_button=0x7f070010;
        public static final int main_loin_button=0x7f07000f;
        public static final int main_password_edit_text=0x7f07000e;
        public static final int main_username_edit_text=0x7f07000d;
        public static final int promo_txtcontent=0x7f070017;
        public static final int promo_txttitle=0x7f070016;
        public static final int rl_map=0x7f070009;
        public static final int rl_share=0x7f070018;
        public static final int rl_shopinfo=0x7f070004;
        public static final int sharecancel=0x7f07001e;
        public static final int sharefb=0x7f070019;
        public static final int sharemail=0x7f07001d;
        public static final int sharetwitter=0x7f07001b;
        public static final int tl_main=0x7f070011;
        public static final int tmp=0x7f07000b;
        public static final int tmp1=0x7f07000c;
        public static final int top=0x7f070000;
        public static final int toptab=0x7f07001f;
        public static final int twitterlogout=0x7f07001c;
        public static final int txtbooth=0x7f070007;
        public static final int txtdesc=0x7f070008;
        public static final int txttitle=0x7f070005;
        public static final int webview=0x7f070020;
    }
    public static final class layout {
        public static final int directory=0x7f030000;
        public static final int floorplan=0x7f030001;
        public static final int jtwitter=0x7f030002;
        public static final int latest=0x7f030003;
        public static final int main=0x7f030004;
        public static final int splash=0x7f030005;
        public static final int website=0x7f030006;
    }
    public static final class raw {
        public static final int menu=0x7f050000;
        public static final int setting=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
}
