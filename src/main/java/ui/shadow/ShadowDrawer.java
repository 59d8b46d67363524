/*
 * Holds the paints, path and gradient color and position arrays used to draw shadows; the
 * constructor only sets up the paints.
 */
package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * android阴影绘制类
 */
public final class ShadowDrawer {

  /**
   * The static color arrays are shared across instances and stay zero until filled; their lengths,
   * three and four, match the position arrays.
   */
  public static final int[] startColors = new int[3];
  public static final float[] startPositions = new float[]{0F, .5F, 1F};
  public static final int[] endColors = new int[4];
  public static final float[] endPositions = new float[]{0F, 0F, 0.5F, 1F};

  public final Paint cornerPaint;
  public final Paint edgePaint;
  public final Path shadowPath = new Path();
  public final Paint clearPaint = new Paint();
  public final Paint shadowPaint = new Paint();
  /**
   * Alpha values of 68, 20 and 0 out of 255 give roughly 27%, 8% and 0% black.
   */
  public int startShadowColor = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.BLACK, 68);
  public int middleShadowColor = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.BLACK, 20);
  public int endShadowColor = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.BLACK, 0);

  /**
   * 初始化
   */
  public ShadowDrawer() {
    this.shadowPaint.setColor(this.startShadowColor);
    this.clearPaint.setColor(Color.TRANSPARENT);
    this.cornerPaint = new Paint(Paint.DITHER_FLAG);
    cornerPaint.setStyle(Paint.Style.FILL);
    // Copies the corner paint, so the edge paint also has the dither flag and fill style.
    this.edgePaint = new Paint(this.cornerPaint);
  }
}
