package com.valvivia.love.could;

public final class R {
    public static final class array {
        public static final int song_link=0x7f060003;
        public static final int song_list=0x7f060000;
        public static final int songname_list=0x7f060002;
        public static final int title_list=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int b1=0x7f020000;
        public static final int b10=0x7f020001;
        public static final int b2=0x7f020002;
        public static final int b3=0x7f020003;
        public static final int b4=0x7f020004;
        public static final int b5=0x7f020005;
        public static final int b6=0x7f020006;
        public static final int b7=0x7f020007;
        public static final int b8=0x7f020008;
        public static final int b9=0x7f020009;
        public static final int back=0x7f02000a;
        public static final int back_img=0x7f02000b;
        public static final int back_t=0x7f02000c;
        public static final int bg=0x7f02000d;
        public static final int bg_top=0x7f02000e;
        public static final int box1=0x7f02000f;
        public static final int box2=0x7f020010;
        public static final int cover=0x7f020011;
        public static final int d0_b01a=0x7f020012;
        public static final int d0_b02a=0x7f020013;
        public static final int d0_b03a=0x7f020014;
        public static final int d0_m=0x7f020015;
        public static final int d0_top01=0x7f020016;
        public static final int d0_top02=0x7f020017;
        public static final int dlmanage=0x7f020018;
        public static final int dlmanage_t=0x7f020019;
        public static final int download=0x7f02001a;
        public static final int download_t=0x7f02001b;
        public static final int ds_list_division=0x7f02001c;
        public static final int home_img=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int item_bg=0x7f02001f;
        public static final int item_bgp=0x7f020020;
        public static final int list_bg=0x7f020021;
        public static final int load_img=0x7f020022;
        public static final int loadbtn_img=0x7f020023;
        public static final int name=0x7f020024;
        public static final int name_t=0x7f020025;
        public static final int p1=0x7f020026;
        public static final int p10=0x7f020027;
        public static final int p2=0x7f020028;
        public static final int p3=0x7f020029;
        public static final int p4=0x7f02002a;
        public static final int p5=0x7f02002b;
        public static final int p6=0x7f02002c;
        public static final int p7=0x7f02002d;
        public static final int p8=0x7f02002e;
        public static final int p9=0x7f02002f;
        public static final int pause=0x7f020030;
        public static final int pause_t=0x7f020031;
        public static final int play=0x7f020032;
        public static final int play00=0x7f020033;
        public static final int play_t=0x7f020034;
        public static final int progressbar_layer_list=0x7f020035;
        public static final int stop00=0x7f020036;
        public static final int title1=0x7f020037;
        public static final int title2=0x7f020038;
        public static final int top=0x7f020039;
        public static final int top_t=0x7f02003a;
    }
    public static final class id {
        public static final int badpter_img=0x7f070000;
        public static final int badpter_txt=0x7f070002;
        public static final int badpter_webview=0x7f070001;
        public static final int item_loading_btn1=0x7f070016;
        public static final int item_loading_btn2=0x7f070017;
        public static final int item_loading_img=0x7f070012;
        public static final int item_loading_layout=0x7f070011;
        public static final int item_loading_name=0x7f070014;
        public static final int item_loading_progressbar=0x7f070013;
        public static final int item_loading_protxt=0x7f070015;
        public static final int item_local_img=0x7f070019;
        public static final int item_local_layout=0x7f070018;
        public static final int item_local_name=0x7f07001a;
        public static final int list_box=0x7f070004;
        public static final int list_listview=0x7f070003;
        public static final int load_btn1=0x7f070007;
        public static final int load_btn2=0x7f070009;
        public static final int load_play_btn=0x7f07000d;
        public static final int load_s1_lay=0x7f07000b;
        public static final int load_s2_lay=0x7f07000f;
        public static final int load_scroll1=0x7f07000a;
        public static final int load_scroll2=0x7f07000e;
        public static final int load_title_txt=0x7f070008;
        public static final int load_txt1=0x7f07000c;
        public static final int load_txt2=0x7f070010;
        public static final int m_a_layout=0x7f070005;
        public static final int m_a_txt=0x7f070006;
        public static final int main_layout=0x7f07001b;
        public static final int scroll_layout=0x7f07001c;
        public static final int scroll_txt=0x7f07001d;
        public static final int tp_bar_layout=0x7f070026;
        public static final int tp_btn1=0x7f070028;
        public static final int tp_btn2=0x7f070029;
        public static final int tp_intr_txt=0x7f070023;
        public static final int tp_load_btn=0x7f070024;
        public static final int tp_lrc_layout=0x7f07001f;
        public static final int tp_play_btn=0x7f070025;
        public static final int tp_scroll_lay=0x7f070022;
        public static final int tp_scrollview=0x7f070021;
        public static final int tp_sname_txt=0x7f070020;
        public static final int tp_title_txt=0x7f070027;
        public static final int tp_top_layout=0x7f07001e;
        public static final int tp_wait_bar=0x7f07002a;
        public static final int tp_warning=0x7f07002b;
    }
    public static final class layout {
        public static final int bookadapter=0x7f030000;
        public static final int list_ativity=0x7f030001;
        public static final int listitem_music_adpter=0x7f030002;
        public static final int load_activity=0x7f030003;
        public static final int loading_item=0x7f030004;
        public static final int local_item=0x7f030005;
        public static final int main_activity=0x7f030006;
        public static final int scroll_txt=0x7f030007;
        public static final int turnpage_activity=0x7f030008;
    }
    public static final class raw {
        public static final int lrc1=0x7f040000;
        public static final int lrc10=0x7f040001;
        public static final int lrc2=0x7f040002;
        public static final int lrc3=0x7f040003;
        public static final int lrc4=0x7f040004;
        public static final int lrc5=0x7f040005;
        public static final int lrc6=0x7f040006;
        public static final int lrc7=0x7f040007;
        public static final int lrc8=0x7f040008;
        public static final int lrc9=0x7f040009;
        public static final int mr=0x7f04000a;
        public static final int song=0x7f04000b;
        public static final int work=0x7f04000c;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int play_loc_song=0x7f050003;
        public static final int save_path=0x7f050002;
    }
}
