package me.dm7.barcodescanner.zbar;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static final int borderAlpha = 0x7f030041;
        public static final int borderColor = 0x7f030042;
        public static final int borderLength = 0x7f030043;
        public static final int borderWidth = 0x7f030044;
        public static final int cornerRadius = 0x7f0300ac;
        public static final int finderOffset = 0x7f0300e8;
        public static final int laserColor = 0x7f030125;
        public static final int laserEnabled = 0x7f030126;
        public static final int maskColor = 0x7f030144;
        public static final int roundedCorner = 0x7f03016f;
        public static final int shouldScaleToFill = 0x7f030183;
        public static final int squaredFinder = 0x7f030193;
    }
    public static final class color {
        private color() {}
        public static final int viewfinder_border = 0x7f0500a5;
        public static final int viewfinder_laser = 0x7f0500a6;
        public static final int viewfinder_mask = 0x7f0500a7;
    }
    public static final class integer {
        private integer() {}
        public static final int viewfinder_border_length = 0x7f0a0017;
        public static final int viewfinder_border_width = 0x7f0a0018;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] BarcodeScannerView = {
            0x7f030041, 0x7f030042, 0x7f030043, 0x7f030044,
            0x7f0300ac, 0x7f0300e8, 0x7f030125, 0x7f030126,
            0x7f030144, 0x7f03016f, 0x7f030183, 0x7f030193
        };
        public static final int BarcodeScannerView_borderAlpha = 0x00000000;
        public static final int BarcodeScannerView_borderColor = 0x00000001;
        public static final int BarcodeScannerView_borderLength = 0x00000002;
        public static final int BarcodeScannerView_borderWidth = 0x00000003;
        public static final int BarcodeScannerView_cornerRadius = 0x00000004;
        public static final int BarcodeScannerView_finderOffset = 0x00000005;
        public static final int BarcodeScannerView_laserColor = 0x00000006;
        public static final int BarcodeScannerView_laserEnabled = 0x00000007;
        public static final int BarcodeScannerView_maskColor = 0x00000008;
        public static final int BarcodeScannerView_roundedCorner = 0x00000009;
        public static final int BarcodeScannerView_shouldScaleToFill = 0x0000000a;
        public static final int BarcodeScannerView_squaredFinder = 0x0000000b;
    }
}
