package com.weltaria.common.policy.ui;

/**
 * Sizes of the policy dialogs.
 */
public class DialogSpec {

    /** A width and a height in pixels; -1 leaves the height to the content. */
    public static class SizeSpec {
        /**
         * Fixed once built; the constructor checks nothing, so any width or height passes through.
         */
        private final int width;
        private final int height;

        public SizeSpec(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
