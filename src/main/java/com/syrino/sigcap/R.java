package com.syrino.sigcap;

public final class R {
    public static final class attr {
        public static final int baselineColor = 2130968632;
        public static final int baseline_height = 2130968633;
        public static final int baseline_paddingBottom = 2130968634;
        public static final int baseline_paddingHorizontal = 2130968635;
        public static final int baseline_x_mark = 2130968636;
        public static final int baseline_x_mark_offsetVertical = 2130968637;
        public static final int signatureColor = 2130969033;
    }

    public static final class color {
        public static final int sig__default_background = 2131100039;
        public static final int sig__default_baseline = 2131100040;
        public static final int sig__default_signature = 2131100041;
    }

    public static final class dimen {
        public static final int sig__default_baseline_height = 2131165394;
        public static final int sig__default_baseline_padding_bottom = 2131165395;
        public static final int sig__default_baseline_padding_horizontal = 2131165396;
        public static final int sig__default_baseline_x_mark = 2131165397;
        public static final int sig__default_baseline_x_mark_offset_vertical = 2131165398;
        public static final int sig__default_dialog_action_undo = 2131165399;
        public static final int sig__default_dialog_action_undo_padding = 2131165400;
        public static final int sig__default_dialog_input_view_height = 2131165401;
        public static final int sig__default_signature_stroke = 2131165402;
    }

    public static final class drawable {
        public static final int sig__action_undo = 2131230938;
    }

    public static final class id {
        public static final int sig__action_undo = 2131296597;
        public static final int sig__input_view = 2131296598;
    }

    public static final class layout {
        public static final int sig__default_dialog = 2131493001;
    }

    public static final class string {
        public static final int sig__default_dialog_action_cancel = 2131689708;
        public static final int sig__default_dialog_action_confirm = 2131689709;
        public static final int sig__default_dialog_title = 2131689710;
    }

    public static final class styleable {
        public static final int SignatureInputView_baselineColor = 0;
        public static final int SignatureInputView_baseline_height = 1;
        public static final int SignatureInputView_baseline_paddingBottom = 2;
        public static final int SignatureInputView_baseline_paddingHorizontal = 3;
        public static final int SignatureInputView_baseline_x_mark = 4;
        public static final int SignatureInputView_baseline_x_mark_offsetVertical = 5;
        public static final int SignatureInputView_signatureColor = 6;
        public static final int[] SignatureInputView = new int[]{
                2130968632,
                2130968633,
                2130968634,
                2130968635,
                2130968636,
                2130968637,
                2130969033};
    }
}
