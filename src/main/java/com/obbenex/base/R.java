package com.obbenex.base;

public final class R {
    public static final class anim {
        public static final int anim=0x7f010000;
    }
    public static final class color {
        public static final int colorAccent=0x7f020000;
        public static final int colorCancel=0x7f020001;
        public static final int colorConfirm=0x7f020002;
        public static final int colorPrimary=0x7f020003;
        public static final int colorPrimaryDark=0x7f020004;
        public static final int color_text=0x7f020005;
        public static final int fadegray=0x7f020006;
        public static final int transparent=0x7f020007;
        public static final int view_line=0x7f020008;
    }
    public static final class drawable {
        public static final int custom_dialog_background=0x7f030000;
        public static final int custom_dialog_btn_selector=0x7f030001;
        public static final int custom_dialog_cancel_selector=0x7f030002;
        public static final int custom_dialog_confirm_selector=0x7f030003;
        public static final int dialog_bg=0x7f030004;
        public static final int img_pro_bar=0x7f030005;
        public static final int img_pro_bg=0x7f030006;
        public static final int img_pro_box=0x7f030007;
        public static final int load_006=0x7f030008;
        public static final int loading=0x7f030009;
        public static final int shape_load_dialog=0x7f03000a;
    }
    public static final class id {
        public static final int btn_confirm=0x7f040000;
        public static final int btn_reLogin=0x7f040001;
        public static final int dialog_cancel=0x7f040002;
        public static final int dialog_confirm=0x7f040003;
        public static final int dialog_content=0x7f040004;
        public static final int dialog_line=0x7f040005;
        public static final int dialog_title=0x7f040006;
        public static final int edit_input=0x7f040007;
        public static final int edit_root_view=0x7f040008;
        public static final int imgBg=0x7f040009;
        public static final int img_proBar=0x7f04000a;
        public static final int img_pro_bg=0x7f04000b;
        public static final int img_pro_box=0x7f04000c;
        public static final int loadProgress=0x7f04000d;
        public static final int loading_root=0x7f04000e;
        public static final int parent=0x7f04000f;
        public static final int pb_load=0x7f040010;
        public static final int popuplayout=0x7f040011;
        public static final int relative_load_content=0x7f040012;
        public static final int tv_load_dialog=0x7f040013;
        public static final int txtMsg=0x7f040014;
        public static final int webGame_root=0x7f040015;
        public static final int web_content_view=0x7f040016;
    }
    public static final class layout {
        public static final int custom_dialog_layout=0x7f050000;
        public static final int module_activity_edit=0x7f050001;
        public static final int module_activity_loading=0x7f050002;
        public static final int module_dialog_loading=0x7f050003;
        public static final int module_popuwindow=0x7f050004;
        public static final int webview_layout=0x7f050005;
    }
    public static final class string {
        public static final int alias=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int chargeOK=0x7f070002;
        public static final int chargeTitle=0x7f070003;
        public static final int chargeUnOK=0x7f070004;
        public static final int crashError=0x7f070005;
        public static final int defCancel=0x7f070006;
        public static final int defConfirm=0x7f070007;
        public static final int defTitle=0x7f070008;
        public static final int des=0x7f070009;
        public static final int errorTitle=0x7f07000a;
        public static final int exit=0x7f07000b;
        public static final int exitGame=0x7f07000c;
        public static final int exitGameTitle=0x7f07000d;
        public static final int goSetting=0x7f07000e;
        public static final int htmlUpdateTips=0x7f07000f;
        public static final int httpError=0x7f070010;
        public static final int netTips=0x7f070011;
        public static final int notifyMsg=0x7f070012;
        public static final int permissionTitle=0x7f070013;
        public static final int runGame=0x7f070014;
        public static final int updateMsg=0x7f070015;
    }
    public static final class style {
        public static final int AlertDialogCustom=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int CustomDialog=0x7f080002;
        public static final int CustomProgressDialog=0x7f080003;
        public static final int TranslucentNoTitle=0x7f080004;
        public static final int myTransparent=0x7f080005;
    }
     public static final class mipmap {
        public static final int ic_launcher=0x7f060000;
    }
    public static final class xml {
        public static final int network_security_config=0x7f090000;
        public static final int provider_paths=0x7f090001;
    }
}
