/*
 * Models and draws a horizontal seek slider with an 8 by 16 knob whose left edge is pos. Mouse
 * handlers update pos from the press point and the drag distance, clamp it to the track and move
 * bounds to match; reportMouseMove uses bounds for hover testing. paint stores the Graphics that
 * drawTrack draws with, so drawing happens only through paint. restorePos sets the knob from
 * outside without clamping.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class SeekKnob {
   int trackWidth;
   int minX;
   int pos;
   /**
    * X of the last press or restore; drags measure their distance from it.
    */
   int anchorX;
   boolean dragging;
   int lastPos;
   int dragDelta;
   boolean pressed;
   int trackY;
   boolean hover;
   /**
    * Knob position at the press; a drag sets pos to this value plus the distance moved.
    */
   int anchorPos;
   private Rectangle bounds = new Rectangle();
   private Graphics graphics;

   /**
    * Places the knob at the left end of the track, with its box centred vertically on trackY.
    */
   public SeekKnob(int minX, int trackY, int trackWidth) {
      this.minX = minX;
      this.trackY = trackY;
      this.trackWidth = trackWidth;
      this.anchorX = this.minX;
      this.pos = this.minX;
      this.anchorPos = this.pos;
      this.bounds.x = this.pos;
      this.bounds.y = this.trackY - 8;
      this.bounds.width = 8;
      this.bounds.height = 16;
   }

   public void reportMouseMove(int x, int y) {
      int flag = Acelp4800Decoder.flag;
      if (flag == 0) {
         if (this.bounds.inside(x, y)) {
            this.hover = true;
            if (flag == 0) {
               return;
            }
         }
      }

      this.hover = false;
   }

   /**
    * Jumps the knob to the press x and makes that the drag anchor, then clamps pos to
    * minX..minX+trackWidth-8; anchorPos keeps the unclamped x.
    */
   public void reportMouseDown(int x, int y) {
      this.pressed = true;
      this.anchorX = x;
      this.pos = this.anchorX;
      this.anchorPos = this.pos;
      if (this.pos < this.minX) {
         this.pos = this.minX;
      }

      if (this.pos > this.minX + this.trackWidth - 8) {
         this.pos = this.minX + this.trackWidth - 8;
      }

      this.bounds.setLocation(this.pos, this.bounds.y);
   }

   public void reportMouseUp(int x, int y) {
      this.pressed = false;
   }

   /**
    * Acts only while pressed. pos is anchorPos plus the x distance from the press, clamped to
    * minX..minX+trackWidth-4: with minX 10 and trackWidth 200, a press at 50 dragged to 70 gives
    * 70, and dragged to 300 gives 206.
    */
   public void reportMouseDrag(int x, int y) {
      int flag = Acelp4800Decoder.flag;
      if (flag == 0) {
         if (!this.pressed) {
            this.dragging = false;
            if (flag == 0) {
               return;
            }
         }

         this.dragging = true;
         this.dragDelta = x - this.anchorX;
         this.pos = this.anchorPos + this.dragDelta;
         int current;
         clamp: {
            current = this.pos;
            int limit = this.minX;
            if (flag == 0) {
               if (current < limit) {
                  this.pos = this.minX;
               }

               if (flag != 0) {
                  break clamp;
               }

               current = this.pos;
               limit = this.minX + this.trackWidth - 4;
            }

            if (current > limit) {
               this.pos = this.minX + this.trackWidth - 4;
            }
         }

         this.bounds.setLocation(this.pos, this.bounds.y);
         if (flag == 0) {
            return;
         }
      }

      this.dragging = false;
   }

   /**
    * Does the same move and clamp as a drag, but without checking pressed or setting dragging.
    */
   public void movedKnob(int x, int y) {
      this.dragDelta = x - this.anchorX;
      this.pos = this.anchorPos + this.dragDelta;
      if (this.pos < this.minX) {
         this.pos = this.minX;
      }

      if (this.pos > this.minX + this.trackWidth - 4) {
         this.pos = this.minX + this.trackWidth - 4;
      }

      this.bounds.setLocation(this.pos, this.bounds.y);
   }

   /**
    * Draws the track as three one-pixel lines, dark in the middle, gray above and light below,
    * then the knob as two raised rectangles at pos.
    */
   private void drawTrack() {
      this.graphics.setColor(Color.darkGray);
      this.graphics.drawLine(this.minX, this.trackY, this.minX + this.trackWidth, this.trackY);
      this.graphics.setColor(Color.gray);
      this.graphics.drawLine(this.minX, this.trackY - 1, this.minX + this.trackWidth, this.trackY - 1);
      this.graphics.setColor(Color.lightGray.brighter());
      this.graphics.drawLine(this.minX, this.trackY + 1, this.minX + this.trackWidth, this.trackY + 1);
      this.graphics.setColor(Color.lightGray);
      this.graphics.fill3DRect(this.pos - 1, this.trackY - 8, 8, 16, true);
      this.graphics.fill3DRect(this.pos, this.trackY - 7, 7, 15, true);
   }

   public void paint(Graphics graphics) {
      this.graphics = graphics;
      this.drawTrack();
   }

   public int getPos() {
      return this.pos;
   }

   /**
    * Sets pos and both anchors without clamping and zeroes the drag delta, so the next drag starts
    * from this position; bounds stays where it was until the next press or drag.
    */
   public void restorePos(int position) {
      this.anchorX = position;
      this.pos = this.anchorX;
      this.dragDelta = 0;
      this.anchorPos = this.pos;
   }
}
