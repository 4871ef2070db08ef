/*
 * Custom view that draws two black diagonal lines forming an X across the 20 by 20 pixel square at
 * its top-left corner.
 */
package com.beldavo.mobile.aprovechamobile.otros;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawView extends View{
	
    Paint paint = new Paint();

    public DrawView(Context context) {
      super(context);
      paint.setColor(Color.BLACK);
    }

    @Override
    public void onDraw(Canvas canvas) {
      canvas.drawLine(0, 0, 20, 20, paint);
      canvas.drawLine(20, 0, 0, 20, paint);
    }
	
}
