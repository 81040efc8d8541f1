/*
 * Stand-in for the LiteAV SDK's beauty filter interface.
 */
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

public interface TXBeautyManager {
    void setBeautyStyle(int style);

    void setBeautyLevel(float level);

    void setWhitenessLevel(float level);

    void enableSharpnessEnhancement(boolean enable);

    void setRuddyLevel(float level);

    void setFilter(Bitmap image);

    void setFilterStrength(float strength);
}
