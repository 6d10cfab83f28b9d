package com.velrolio.sdk;

/**
 * The resources of the SDK's own screens.
 */
public final class Res {

    public static final class Layout {
        public static final int api_confirm = R.layout.api_confirm;
    }

    public static final class Id {
        public static final int icon = R.id.icon;
        public static final int prompt = R.id.prompt;
        public static final int check = R.id.check;
    }

    public static final class Strings {
        public static final int prompt = R.string.prompt;
        public static final int appl = R.string.appl;
    }
}
