package com.torvotia.currencyedittext;

public final class R {

    public static final class string {
        public static final int app_name = 2131755041;

        private string() {
        }
    }

    public static final class styleable {
        public static final int CurrencyEditText_allow_negative_values = 0;
        public static final int CurrencyEditText_decimal_digits        = 1;
        public static final int[] CurrencyEditText                     = { 2130903084, 2130903322 };

        private styleable() {
        }
    }

    public static final class attr {
        public static final int allow_negative_values = 2130903084;
        public static final int decimal_digits         = 2130903322;

        private attr() {
        }
    }

    private R() {
    }
}
