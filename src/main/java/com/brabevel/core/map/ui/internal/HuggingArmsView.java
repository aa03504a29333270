/*
 * Draws a gradient-filled wedge: a closed path from the view's center to two upper points, joined
 * by a curve through the top middle. onLayout fixes the center and top-middle points, and
 * updatePath moves the two upper points by an x and y offset. onDraw rebuilds the path from these
 * points on every draw. updateOrientationAndAccuracy picks offsets by orientation accuracy class
 * and animates between them over 500 ms.
 */
package com.brabevel.core.map.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.brabevel.core.R;
import com.brabevel.core.positioning.model.CalculatedLocation;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class HuggingArmsView extends View {
    private CalculatedLocation.OrientationAccuracyClass accuracy;
    private final FloatPairInterpolator interpolator;
    private final PointF pointCenter;
    private final PointF pointLeftTop;
    private final PointF pointRightTop;
    private final PointF pointCenterTop;
    private final Path path;
    private final Paint paint;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;

    /**
     * High accuracy gives a narrower, taller wedge. For width 240, the base 120/√2 ≈ 84.85 loses a
     * 1.8th and becomes about 37.71; for height 240, the y offset is 84.85 plus a quarter, about
     * 106.07. Both are 0 before layout.
     */
    private final float getHighAccuracyXOffset() {
        if (this.getWidth() <= 0) return 0.0F;
        else {
            float xOffset = (float)(this.getWidth() / 2) / (float)Math.sqrt(2.0);
            return xOffset - xOffset / 1.8F;
        }
    }

    private final float getHighAccuracyYOffset() {
        if (this.getHeight() <= 0) return 0.0F;
        else {
            float yOffset = (float)(this.getHeight() / 2) / (float)Math.sqrt(2.0);
            return yOffset + yOffset / 4.0F;
        }
    }

    /**
     * For width 240 this gives about 84.85. width/2 is integer division, so odd widths round down.
     */
    private final float getLowAccuracyXOffset() {
        if (this.getWidth() <= 0) return 0.0F;
        else return (float)(this.getWidth() / 2) / (float)Math.sqrt(2.0);
    }

    private final float getLowAccuracyYOffset() {
        if (this.getHeight() <= 0) return 0.0F;
        else return (float)(this.getHeight() / 2) / (float)Math.sqrt(2.0);
    }

   /**
    * Stores the offsets so the next animation starts from the shape now shown, then places the two
    * upper points symmetrically left and right of the center and offsetY above it.
    */
   private final void updatePath(float offsetX, float offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      path.rewind();
      PointF point = pointLeftTop;
      point.x = pointCenter.x - offsetX;
      point.y = pointCenter.y - offsetY;
      point = pointRightTop;
      point.x = pointCenter.x + offsetX;
      point.y = pointCenter.y - offsetY;
      invalidate();
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      path.rewind();
      // Runs from the center to the left point, then curves to the right point with its control
      // points at the left point and the top middle; close adds the straight edge back to the
      // center.
      path.moveTo(pointCenter.x, pointCenter.y);
      path.lineTo(pointLeftTop.x, pointLeftTop.y);
      path.cubicTo(pointLeftTop.x, pointLeftTop.y, pointCenterTop.x, pointCenterTop.y, pointRightTop.x, pointRightTop.y);
      path.close();
      canvas.drawPath(path, paint);
   }

   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // The center and top-middle points depend only on the view size. updatePath reads
      // pointCenter, so offsets applied before the first layout are placed around (0, 0).
      float xOffset = (float)(right - left) / 2.0F;
      PointF point = pointCenter;
      point.x = xOffset;
      point.y = (float)(bottom - top) / 2.0F;
      point = pointCenterTop;
      point.x = xOffset;
      point.y = 0.0F;
   }

   public final void updateOrientationAndAccuracy(CalculatedLocation.OrientationAccuracyClass accuracy) {
      CalculatedLocation.OrientationAccuracyClass currentAccuracy = this.accuracy;
      // With no stored class, the offsets for the given class are applied at once, without
      // animation; this branch leaves the stored class null, so the next call comes here too.
      if (currentAccuracy == null) {
         float xOffset;
         float yOffset;
         if (accuracy == CalculatedLocation.OrientationAccuracyClass.LOW) {
            xOffset = this.getLowAccuracyXOffset();
            yOffset = this.getLowAccuracyYOffset();
         } else {
            xOffset = this.getHighAccuracyXOffset();
            yOffset = this.getHighAccuracyYOffset();
         }

         this.updatePath(xOffset, yOffset);
      } else {
         if (accuracy == currentAccuracy) {
            return;
         }

         float newXOffset;
         float newYOffset;
         // The target comes from the stored class: from LOW it moves to the high-accuracy offsets,
         // and from any other class to the low ones.
         if (currentAccuracy == CalculatedLocation.OrientationAccuracyClass.LOW) {
            newXOffset = this.getHighAccuracyXOffset();
            newYOffset = this.getHighAccuracyYOffset();
         } else {
            newXOffset = this.getLowAccuracyXOffset();
            newYOffset = this.getLowAccuracyYOffset();
         }

         this.accuracy = accuracy;
         FloatPairInterpolatorExtKt.start(this.interpolator, this.offsetX, this.offsetY, newXOffset, newYOffset, new Function2<Float, Float, Unit>() {
            @Override
            public Unit invoke(Float updatedX, Float updatedY) {
               HuggingArmsView.this.updatePath(updatedX, updatedY);
               return Unit.INSTANCE;
            }
         });
      }

   }

   public HuggingArmsView(Context ctx, AttributeSet attrs, int defStyleAttr) {
      super(ctx, attrs, defStyleAttr);
      this.interpolator = new FloatPairInterpolator(500);
      this.pointCenter = new PointF();
      this.pointLeftTop = new PointF();
      this.pointRightTop = new PointF();
      this.pointCenterTop = new PointF();
      Path path = new Path();
      path.setFillType(Path.FillType.EVEN_ODD);
      this.path = path;
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      int center = ContextCompat.getColor(ctx, R.color.user_pin_heading_start_color);
      int edge = ContextCompat.getColor(ctx, R.color.user_pin_heading_end_color);
      // The gradient centre and radius are fixed pixel values, not derived from the view size.
      final Shader shader = new RadialGradient(120.0F, 120.0F, 120.0F, center, edge, Shader.TileMode.CLAMP);
      paint.setShader(shader);
      paint.setDither(true);
      this.paint = paint;
   }

   public HuggingArmsView(Context context) {
      this(context, null, 0);
   }

   public HuggingArmsView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

}
