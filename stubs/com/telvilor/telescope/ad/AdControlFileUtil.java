// Stand-in for the ad service's switch-file download (not part of this project); it downloads nothing.
package com.telvilor.telescope.ad;

public class AdControlFileUtil {

    public static void downladActionSwitch() {
    }
}
