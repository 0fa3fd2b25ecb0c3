/*
 * Draws a vertically scrolling list of items on a plain Android View by moving a small pool of row
 * cells (rows) over a longer list of item styles (items), each showing a bitmap, up to four
 * ellipsized text lines and three small state-dependent images. setRowRects supplies a row
 * template and per-field slots in row-0 coordinates, onLayout sizes the pool to visibleRowCount
 * and lays the cells out, and addItem, insertItem and removeItem change items and the pool
 * together. onTouchEvent drags cells through scrollRows, hands momentum to FlingScroller, drags a
 * scrollbar thumb through scrollByRatio, and alignRows snaps the list back when an end is pulled
 * past. scrollRatio (thumb pixels per content pixel) couples thumb and content movement. The
 * addingItem and removingItem flags make add and remove wait for each other.
 */
package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.utility.FlingScroller;

import java.util.ArrayList;

/**
 * Each pool cell carries an index into items plus its own slot rects and text baseline points.
 * Scrolling changes these rects and reuses cells for new indexes instead of scrolling the View
 * itself.
 */
public class SAListView extends View {
   /**
    * The visible area in local coordinates, filled by getLocalVisibleRect in onLayout and empty
    * until then. Every end-of-list test, clamp and clip is measured against it.
    */
   Rect viewRect;

   /**
    * Scrolling here moves cell rects rather than the View's scroll position, and this override has
    * an empty body.
    */
   @Override
   protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {}

   /**
    * A one-character sample. Its measured width turns a horizontal drag into a character count,
    * and it is passed to textBaseline, which only checks it for null.
    */
   private String measureSample = "测";

   /**
    * Both constructors set up the same state. The Handler binds to the looper of the constructing
    * thread, which is where the long-press runnable later runs.
    */
   public SAListView(Context context) {
      super(context);

      handler = new Handler();
      // Posted 500 ms after a down touch, and removed again on up and cancel.
      longPressRunnable = new SAListViewSettler(this);
      // Read once, in the first onLayout, to scale the default text paints by screen density.
      displayMetrics = context.getResources().getDisplayMetrics();
      initialize();
   }

   public SAListView (Context context, AttributeSet attrs) {
      super(context, attrs);

      handler = new Handler();
      longPressRunnable = new SAListViewSettler(this);
      displayMetrics = context.getResources().getDisplayMetrics();
      initialize();
   }
   /**
    * Fits str into rect's width. If it already fits, or any argument is null or the rect is empty,
    * str comes back unchanged. Otherwise the loop cuts three characters per pass until the prefix
    * fits, and two more characters are then swapped for the "..". For example, "abcdefghij" at 10
    * px per character into 60 px goes to 7 characters (70 px), then 4 (40 px, fits), and ends as
    * "ab..".
    */
   private static String ellipsizeText(String str, Rect rect, Paint paint) {
      String newstr = str;

      if ((str != null) && (rect != null) && (rect.width() > 0) && (rect.height() > 0) && (paint != null)) {
         int realWidth = (int)paint.measureText(str);

         // Width equal to the rect also counts as too wide, so text that exactly fills the rect is
         // shortened too.
         if (realWidth >= rect.width()) {
            String ellipsize = "..";
            newstr = str;

            // Each pass cuts from the original str, not from newstr. The length test stops the
            // loop once only two characters remain.
            while ((paint.measureText(newstr) > rect.width()) && (newstr.length() - ellipsize.length() > 0)) {
               newstr = str.substring(0, newstr.length() - 1 - ellipsize.length());
            }

            // realWidth is reused as a character count: the prefix length that is left once room
            // is made for the "..".
            realWidth = newstr.length() - ellipsize.length();
            if (realWidth > 0)
               newstr = newstr.substring(0, realWidth) + ellipsize;
         }
      }
      return newstr;
   }
   /**
    * Moves only the thumb, by distance times ratio truncated toward zero, and adds the same amount
    * to scrollOffset. For example, distance 50 at ratio 0.2 moves it 10 px. It does nothing until
    * setScrollArea has created both scrollbar rects.
    */
   void scrollByRatio(int distance, float ratio) {
      if ((trackRect != null) && (thumbRect != null)) {
         int ydist = (int)(distance * ratio);

         shiftRectY(thumbRect, ydist);
         scrollOffset += ydist;
      }
   }
   /**
    * Aspect-fits bmp inside rect and writes the centred result into outbounds. Large bitmaps are
    * shrunk and small ones enlarged until one side meets the rect. For example, a 200x100 bitmap
    * in a 100x100 rect takes the width branch: height 100*0.5 = 50, so outbounds is the full width
    * and 25 px down from the top and up from the bottom. Margins are halved with integer division
    * on both sides, so an odd leftover makes the output one pixel larger than the computed size.
    */
   private static void fitBitmapInto(Bitmap bmp, Rect rect, Rect outbounds) {
      if ((bmp != null) && (rect != null) && (outbounds != null)) {
         int bsNewHeight;
         int bsNewWidth;

         int bmpWidth = bmp.getWidth();
         int bmpHeight = bmp.getHeight();
         float bmpVRatio = ((float)bmpHeight) / bmpWidth;
         float bmpHRatio = ((float)bmpWidth) / bmpHeight;
         int rectWidth = rect.width();
         int rectHeight = rect.height();

         // At least one side is too large, so the bitmap is shrunk.
         if ((bmpWidth > rectWidth) || (bmpHeight > rectHeight)) {
            // The width fits but the height does not. Scaling to the rect height is tried first,
            // and if that makes the width too wide, scaling to the width is used instead.
            if (bmpWidth <= rectWidth) {
               if (bmpHeight > rectHeight) {
                  bsNewWidth = (int)(rectHeight * bmpHRatio);
                  if (bsNewWidth <= rectWidth) {
                     bsNewHeight = rectHeight;
                  } else {
                     bsNewHeight = (int)(rectWidth * bmpVRatio);
                     bsNewWidth = rectWidth;
                  }
               } else {
                  bsNewWidth = bmpWidth;
                  bsNewHeight = bmpHeight;
               }
            } else {
               // The width is too wide. Scaling to the rect width is tried first, and it falls
               // back to the rect height if the scaled height still overflows.
               bsNewHeight = (int)(rectWidth * bmpVRatio);
               if (bsNewHeight > rectHeight) {
                  bsNewHeight = rectHeight;
                  bsNewWidth = (int)(rectHeight * bmpHRatio);
               } else {
                  bsNewWidth = rectWidth;
               }
            }
         } else {
            bsNewWidth = bmpWidth;
            bsNewHeight = bmpHeight;
            if (bmpWidth >= rectWidth) {
               if (bmpHeight < rectHeight) {
                  bsNewWidth = (int)(rectHeight * bmpHRatio);
                  if (bsNewWidth <= rectWidth) {
                     bsNewHeight = rectHeight;
                  } else {
                     bsNewHeight = (int)(rectWidth * bmpVRatio);
                     bsNewWidth = rectWidth;
                  }
               }
            } else {
               // Narrower than the rect. For example, 50x20 into 100x100 gives 100*0.4 = 40 of
               // height, which fits, so the result is 100x40.
               bsNewHeight = (int)(rectWidth * bmpVRatio);
               if (bsNewHeight <= rectHeight) {
                  bsNewWidth = rectWidth;
               } else {
                  bsNewHeight = rectHeight;
                  bsNewWidth = (int)(rectHeight * bmpHRatio);
               }
            }
         }
         outbounds.left = rect.left + (rectWidth - bsNewWidth) / 2;
         outbounds.right = rect.right - (rectWidth - bsNewWidth) / 2;
         outbounds.top = rect.top + (rectHeight - bsNewHeight) / 2;
         outbounds.bottom = rect.bottom - (rectHeight - bsNewHeight) / 2;
      }
   }
   /**
    * Paints one cell's item. Text goes at the cell's baseline points, using the selected paints
    * when selected is true. Each bitmap is fitted into one of the cell's slots and drawn into a
    * paired output rect: contentRect into leftRect for the background; dividerRect into rightRect,
    * badgeRect into paddingRect and checkRect into touchRect for the three small images. Which of
    * each pair of bitmaps is drawn depends on the cell's pressed, selected and visible flags,
    * which hitImage sets on a down touch.
    */
   private void drawRow(Canvas canvas, SAListViewCell cell, boolean selected) {
      if (cell == null)
         return;
      // Cells whose index falls outside items are skipped, as can happen for a moment while rows
      // are recycled or removed.
      if ((cell.index >= 0) && (cell.index < items.size())) {
         SAListViewStyle item = (SAListViewStyle)items.get(cell.index);

         if ((item.background != null) && !item.background.isRecycled()) {
            // leftRect exists only when a content slot was given to addRow. The fitted result
            // overwrites leftRect on every draw, so it never needs shifting when rows scroll.
            if (cell.leftRect != null) {
               tempRect.left = cell.contentRect.left;
               tempRect.top = cell.contentRect.top;
               tempRect.right = cell.contentRect.right;
               tempRect.bottom = cell.contentRect.bottom;
               fitBitmapInto(item.background, tempRect, cell.leftRect);
               canvas.drawBitmap(item.background, null, cell.leftRect, bitmapPaint);
            }
         }
         // label, text, hint and description are the ellipsized display strings made by
         // refreshItemText. The baseline points are null when the matching slot was not
         // configured, and then the text is skipped.
         if ((item.label != null) && (cell.downPoint != null)) {
            if (!selected)
               canvas.drawText(item.label, cell.downPoint.x, cell.downPoint.y, firstTextPaint);
            else
               canvas.drawText(item.label, cell.downPoint.x, cell.downPoint.y, selectedFirstTextPaint);
         }
         if ((item.text != null) && (cell.lastPoint != null)) {
            if (!selected)
               canvas.drawText(item.text, cell.lastPoint.x, cell.lastPoint.y, secondTextPaint);
            else
               canvas.drawText(item.text, cell.lastPoint.x, cell.lastPoint.y, selectedSecondTextPaint);
         }
         if ((item.hint != null) && (cell.velocityPoint != null)) {
            if (!selected)
               canvas.drawText(item.hint, cell.velocityPoint.x, cell.velocityPoint.y, thirdTextPaint);
            else
               canvas.drawText(item.hint, cell.velocityPoint.x, cell.velocityPoint.y, selectedThirdTextPaint);
         }
         // The fourth text line shares the third line's paints.
         if ((item.description != null) && (cell.originPoint != null)) {
            if (!selected)
               canvas.drawText(item.description, cell.originPoint.x, cell.originPoint.y, thirdTextPaint);
            else
               canvas.drawText(item.description, cell.originPoint.x, cell.originPoint.y, selectedThirdTextPaint);
         }
         // The thumbnail is shown normally. selectedBackground takes its place while hitImage has
         // marked this cell pressed, meaning a touch that started inside dividerRect.
         if (!cell.pressed && (item.thumbnail != null) && !item.thumbnail.isRecycled() && (cell.rightRect != null)) {
            tempRect.left = cell.dividerRect.left;
            tempRect.top = cell.dividerRect.top;
            tempRect.right = cell.dividerRect.right;
            tempRect.bottom = cell.dividerRect.bottom;
            fitBitmapInto(item.thumbnail, tempRect, cell.rightRect);
            canvas.drawBitmap(item.thumbnail, null, cell.rightRect, bitmapPaint);
         } else if (cell.pressed && (item.selectedBackground != null) && !item.selectedBackground.isRecycled() && (cell.rightRect != null)) {
            tempRect.left = cell.dividerRect.left;
            tempRect.top = cell.dividerRect.top;
            tempRect.right = cell.dividerRect.right;
            tempRect.bottom = cell.dividerRect.bottom;
            fitBitmapInto(item.selectedBackground, tempRect, cell.rightRect);
            canvas.drawBitmap(item.selectedBackground, null, cell.rightRect, bitmapPaint);
         }
         // The icon is swapped for the divider bitmap while the cell's selected flag is set by a
         // touch inside badgeRect.
         if (!cell.selected && (item.icon != null) && !item.icon.isRecycled() && (cell.paddingRect != null)) {
            tempRect.left = cell.badgeRect.left;
            tempRect.top = cell.badgeRect.top;
            tempRect.right = cell.badgeRect.right;
            tempRect.bottom = cell.badgeRect.bottom;
            fitBitmapInto(item.icon, tempRect, cell.paddingRect);
            canvas.drawBitmap(item.icon, null, cell.paddingRect, bitmapPaint);
         } else if (cell.selected && (item.divider != null) && !item.divider.isRecycled() && (cell.paddingRect != null)) {
            tempRect.left = cell.badgeRect.left;
            tempRect.top = cell.badgeRect.top;
            tempRect.right = cell.badgeRect.right;
            tempRect.bottom = cell.badgeRect.bottom;
            fitBitmapInto(item.divider, tempRect, cell.paddingRect);
            canvas.drawBitmap(item.divider, null, cell.paddingRect, bitmapPaint);
         }
         // pressedBackground is swapped for the arrow bitmap while the cell's visible flag is set
         // by a touch inside checkRect.
         if (!cell.visible && (item.pressedBackground != null) && !item.pressedBackground.isRecycled() && (cell.touchRect != null)) {
            tempRect.left = cell.checkRect.left;
            tempRect.top = cell.checkRect.top;
            tempRect.right = cell.checkRect.right;
            tempRect.bottom = cell.checkRect.bottom;
            fitBitmapInto(item.pressedBackground, tempRect, cell.touchRect);
            canvas.drawBitmap(item.pressedBackground, null, cell.touchRect, bitmapPaint);
         } else if (cell.visible && (item.arrow != null) && !item.arrow.isRecycled() && (cell.touchRect != null)) {
            tempRect.left = cell.checkRect.left;
            tempRect.top = cell.checkRect.top;
            tempRect.right = cell.checkRect.right;
            tempRect.bottom = cell.checkRect.bottom;
            fitBitmapInto(item.arrow, tempRect, cell.touchRect);
            canvas.drawBitmap(item.arrow, null, cell.touchRect, bitmapPaint);
         }
      }
   }
   /**
    * Moves a point vertically only, and ignores a null point.
    */
   private static void shiftPointY(Point point, int ydist) {
      if (point != null) {
         point.x += 0;
         point.y += ydist;
      }
   }
   /**
    * Moves a rect vertically only; its width and height are unchanged.
    */
   private static void shiftRectY(Rect rect, int ydist) {
      if (rect != null) {
         rect.left += 0;
         rect.right += 0;
         rect.top += ydist;
         rect.bottom += ydist;
      }
   }
   /**
    * Moves every slot rect and baseline point of a cell by the same amount, so the cell's inner
    * layout stays consistent. The output rects (leftRect and the others) are left out because
    * drawRow rebuilds them from the slots each frame. Any slot added to the cell must be shifted
    * here too, or it would stay behind while the row scrolls.
    */
   private static void shiftRow(SAListViewCell cell, int distance) {
      if (cell != null) {
         shiftRectY(cell.bounds, distance);
         shiftRectY(cell.contentRect, distance);
         shiftRectY(cell.titleRect, distance);
         shiftPointY(cell.downPoint, distance);
         shiftRectY(cell.subtitleRect, distance);
         shiftPointY(cell.lastPoint, distance);
         shiftRectY(cell.iconRect, distance);
         shiftPointY(cell.velocityPoint, distance);
         shiftRectY(cell.arrowRect, distance);
         shiftPointY(cell.originPoint, distance);
         shiftRectY(cell.dividerRect, distance);
         shiftRectY(cell.badgeRect, distance);
         shiftRectY(cell.checkRect, distance);
      }
   }
   /**
    * Tests a touch against every cell's three image slots, in this order: thumbnail slot
    * (dividerRect), icon slot (badgeRect), pressedBackground slot (checkRect). Only slots whose
    * item has that bitmap count. Edges are exclusive. The first hit sets the matching cell flag
    * (pressed, selected or visible) so drawRow swaps images, and returns true. onTouchEvent stores
    * the result in longPressDragging.
    */
   private boolean hitImage(float x, float y) {
      if ((rows != null) && (rows.size() > 0) && (items != null) && (items.size() > 0)) {
         for (int i = 0; i < rows.size(); ++i) {
            SAListViewCell cell = (SAListViewCell)rows.get(i);

            if (cell.index < items.size()) {
               SAListViewStyle item = (SAListViewStyle)items.get(cell.index);

               if ((item.thumbnail != null) && (cell.dividerRect != null)) {
                  if (x > cell.dividerRect.left) {
                     if (x < cell.dividerRect.right) {
                        if (y > cell.dividerRect.top) {
                           if (y < cell.dividerRect.bottom) {
                              cell.pressed = true;
                              return true;
                           }
                        }
                     }
                  }
               }
               if ((item.icon != null) && (cell.badgeRect != null)) {
                  if (x > cell.badgeRect.left) {
                     if (x < cell.badgeRect.right) {
                        if (y > cell.badgeRect.top) {
                           if (y < cell.badgeRect.bottom) {
                              cell.selected = true;
                              return true;
                           }
                        }
                     }
                  }
               }
               if ((item.pressedBackground != null) && (cell.checkRect != null)) {
                  if (x > cell.checkRect.left) {
                     if (x < cell.checkRect.right) {
                        if (y > cell.checkRect.top) {
                           if (y < cell.checkRect.bottom) {
                              cell.visible = true;
                              return true;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      return false;
   }
   /**
    * Returns a baseline point that centres one line of the paint's font vertically in rect, with x
    * at rect.left. The font height is descent minus ascent, rounded up. For example, a rect from
    * 10 to 50 with ascent -15 and descent 5 gives a height of 20 and a baseline of 50 - (40 - 20)
    * / 2 = 40. A font height under 2 puts the baseline on the rect bottom. The result is null if
    * any argument is null.
    */
   private static Point textBaseline(String str, Rect rect, Paint paint) {
      Point point = null;

      if ((str != null) && (rect != null) && (paint != null)) {
         Paint.FontMetrics fm = paint.getFontMetrics();
         int fh = (int)Math.ceil(fm.descent - fm.ascent);

         point = new Point();
         point.x = rect.left;
         if (fh < 2)
            point.y = rect.bottom;
         else
            point.y = rect.bottom - (rect.height() - fh) / 2;
      }
      return point;
   }
   /**
    * Returns the first pool cell whose bounds strictly contain the point, or null, for example on
    * a separator edge or below the last row.
    */
   private SAListViewCell rowAt(float x, float y) {
      if (rows != null) {
         for (int i = 0; i < rows.size(); ++i) {
            SAListViewCell cell = (SAListViewCell)rows.get(i);
            if (cell.bounds != null) {
               if (x > cell.bounds.left) {
                  if (x < cell.bounds.right) {
                     if (y > cell.bounds.top) {
                        if (y < cell.bounds.bottom)
                           return cell;
                     }
                  }
               }
            }
         }
      }
      return null;
   }
   /**
    * Uses the same three slot tests as hitImage but sets no flags. Because && binds tighter than
    * ||, each parenthesised group is one complete slot test. ACTION_UP uses it to see whether the
    * finger was released still over an image.
    */
   private SAListViewCell hitAnyPart(float x, float y) {
      if ((rows != null) && (rows.size() > 0) && (items != null) && (items.size() > 0)) {
         for (int i = 0; i < rows.size(); ++i) {
            SAListViewCell cell = (SAListViewCell)rows.get(i);
            if (cell.index < items.size()) {
               SAListViewStyle item = (SAListViewStyle)items.get(cell.index);
               if (((item.thumbnail != null) && (cell.dividerRect != null)) &&
                  (x > cell.dividerRect.left) && (x < cell.dividerRect.right) &&
                  (y > cell.dividerRect.top) && (y < cell.dividerRect.bottom) ||
                  ((item.icon != null) && (cell.badgeRect != null)) &&
                  (x > cell.badgeRect.left) && (x < cell.badgeRect.right) &&
                  (y > cell.badgeRect.top) && (y < cell.badgeRect.bottom) ||
                  ((item.pressedBackground != null) && (cell.checkRect != null)) &&
                  (x > cell.checkRect.left) && (x < cell.checkRect.right) &&
                  (y > cell.checkRect.top) && (y < cell.checkRect.bottom))
                  return cell;
            }
         }
      }
      return null;
   }
   /**
    * Moves the thumb, keeping its height, so its top meets the track top (topFlag true) or its
    * bottom meets the track bottom. For example, a thumb at 40..80 with the track top at 0 is
    * shifted by -40 to 0..40. alignRows and updateScrollbar call it once content is at an end.
    */
   private void alignRefreshArea(boolean topFlag) {
      if ((trackRect != null) && (trackRect != null)) {
         if (topFlag) {
            int beforeYDist = thumbRect.top;

            thumbRect.top = trackRect.top;
            beforeYDist = thumbRect.top - beforeYDist;
            thumbRect.bottom += beforeYDist;
         } else {
            int beforeYDist = thumbRect.bottom;

            thumbRect.bottom = trackRect.bottom;
            beforeYDist = thumbRect.bottom - beforeYDist;
            thumbRect.top += beforeYDist;
         }
      }
   }
   /**
    * Appends one cell below the existing pool cells, built from copies of the template rects moved
    * down by rows.size() row heights. Calls before the first layout (sizeReady false) or without a
    * non-empty template are ignored, and onLayout fills the pool later. The pool stops growing
    * once it is larger than visibleRowCount, so it can reach visibleRowCount + 1 cells here until
    * onLayout trims it.
    */
   private void addRow(int index) {
      int offsetY = 0;
      if (((viewRect != null) && (rowTemplateRect != null)) && ((rowTemplateRect == null) || ((rowTemplateRect.width() > 0) && (rowTemplateRect.height() > 0))) && sizeReady) {
         if (rows == null)
            rows = new ArrayList();
         if (sizeReady && (rows.size() > visibleRowCount)) {
            return;
         }
         if (rowTemplateRect != null) {
            SAListViewCell cell = new SAListViewCell(this);

            // Measured before the add, so a fourth cell with a row height of 60 starts at 3 * 60 =
            // 180 below the template top.
            offsetY = rowTemplateRect.height() * rows.size();
            rows.add(cell);
            cell.bounds = new Rect(rowTemplateRect);
            cell.bounds.top += offsetY;
            cell.bounds.bottom += offsetY;
            if (imageRect != null) {
               cell.contentRect = new Rect(imageRect);
               cell.contentRect.top += offsetY;
               cell.contentRect.bottom += offsetY;
               // leftRect starts as a copy of the content slot and is overwritten with the fitted
               // bounds by drawRow.
               cell.leftRect = new Rect(cell.contentRect);
            }
            if (firstTextRect != null) {
               cell.titleRect = new Rect(firstTextRect);
               cell.titleRect.top += offsetY;
               cell.titleRect.bottom += offsetY;
               // Baselines are computed once here, from the current paints. onLayout recomputes
               // them for every cell.
               cell.downPoint = textBaseline(measureSample, cell.titleRect, firstTextPaint);
            }
            if (secondTextRect != null) {
               cell.subtitleRect = new Rect(secondTextRect);
               cell.subtitleRect.top += offsetY;
               cell.subtitleRect.bottom += offsetY;
               cell.lastPoint = textBaseline(measureSample, cell.subtitleRect, secondTextPaint);
            }
            if (thirdTextRect != null) {
               cell.iconRect = new Rect(thirdTextRect);
               cell.iconRect.top += offsetY;
               cell.iconRect.bottom += offsetY;
               cell.velocityPoint = textBaseline(measureSample, cell.iconRect, thirdTextPaint);
            }
            if (fourthTextRect != null) {
               cell.arrowRect = new Rect(fourthTextRect);
               cell.arrowRect.top += offsetY;
               cell.arrowRect.bottom += offsetY;
               cell.originPoint = textBaseline(measureSample, cell.arrowRect, thirdTextPaint);
            }
            // The caller decides which item the cell shows: insertItem and addItem pass the newest
            // index, and onLayout passes the cell's pool position.
            cell.index = index;
            postInvalidate();
         }
      }
   }
   /**
    * Returns the pool position of the cell showing item index, or -1 when that item is not on
    * screen or the index is out of range. removeItem uses -1 to take the cheaper off-screen path.
    */
   final int rowIndexOf(int index) {
      if ((rows != null) && (rows.size() > 0) && (items != null) && ((index >= 0) && (index < items.size()))) {
         for (int i = 0; i < rows.size(); ++i) {
            SAListViewCell cell = (SAListViewCell)rows.get(i);

            if (cell.index == index)
               return i;
         }
      }
      return -1;
   }
   /**
    * Same search as rowIndexOf, but it returns the cell itself, or null.
    */
   private SAListViewCell rowAtElementIndex(int index) {
      if ((rows != null) && (rows.size() > 0) && (items != null) && ((index >= 0) && (index < items.size()))) {
         for (int i = 0; i < rows.size(); ++i) {
            SAListViewCell cell = (SAListViewCell)rows.get(i);

            if (cell.index == index)
               return cell;
         }
      }
      return null;
   }
   /**
    * Recomputes the display strings from the source strings (title to label, subtitle to text, url
    * to hint, tag to description), ellipsized to the template slot widths. A null source leaves
    * its old display string alone. It must be rerun for an item after its strings change.
    */
   private void refreshItemText(int index) {
      if ((index >= 0) && (index < itemCount)) {
         SAListViewStyle item = (SAListViewStyle)items.get(index);

         if (item.title != null)
            item.label = ellipsizeText(item.title, firstTextRect, firstTextPaint);
         if (item.subtitle != null)
            item.text = ellipsizeText(item.subtitle, secondTextRect, secondTextPaint);
         if (item.url != null)
            item.hint = ellipsizeText(item.url, thirdTextRect, thirdTextPaint);
         if (item.tag != null)
            item.description = ellipsizeText(item.tag, fourthTextRect, thirdTextPaint);
      }
   }
   /**
    * Moves every cell by ydist, where positive moves content down to reveal earlier items. A cell
    * that leaves through one edge is reused at the other edge with the next or previous index,
    * unless the list end is already shown. For example, with rows 50 high, a view from 0 to 200
    * and cells for items 0 to 5 starting at 0, a shift of -60 sends the first cell to -60..-10,
    * and it is reused after the last cell as item 6. Afterwards itemCountSnapshot tells alignRows
    * where the end of the list lies.
    */
   final void scrollRows(int ydist) {
      if ((items != null) && (rows != null) && (itemCount > 0)) {
         itemCountSnapshot = itemCount;
         int i = 0;
         while (i < rows.size()) {
            SAListViewCell cell = (SAListViewCell)rows.get(i);

            shiftRow(cell, ydist);
            ++i;
            // The last cell has not been shifted yet on this pass. The reused cell is placed
            // against that cell's unshifted bottom, appended, and then shifted by ydist when the
            // loop reaches it, so it ends up flush.
            if ((ydist < 0) && (cell.bounds.bottom < viewRect.top)) {
               // a row left through the top: recycle it below the last row
               SAListViewCell lastcell = (SAListViewCell)rows.get(rows.size() - 1);

               if (lastcell.index < itemCountSnapshot - 1) {
                  rows.remove(cell);
                  cell.index = lastcell.index + 1;
                  shiftRow(cell, lastcell.bounds.bottom - cell.bounds.top);
                  rows.add(cell);
                  // Step back one, because removing the row moved the next row into its place in
                  // the list.
                  --i;
               }
            } else if ((ydist > 0) && (cell.bounds.top > viewRect.bottom)) {
               SAListViewCell firstcell;

               // i has already been incremented, so i == 1 means the very first pool cell fell
               // below the view, a jump of more than the view height. That cell is pinned at the
               // view top, every index drops by the whole rows in ydist (for example 500 / 50 =
               // 10), and the loop stops without shifting the remaining cells.
               if (i == 1) {
                  shiftRow(cell, viewRect.top - cell.bounds.top);

                  int rowDrop = ydist / rowTemplateRect.height();

                  for (int j = 0; j < rows.size(); ++j) {
                     SAListViewCell row = (SAListViewCell)rows.get(j);

                     row.index -= rowDrop;
                  }
                  itemCountSnapshot = ((SAListViewCell)rows.get(rows.size() - 1)).index + 1;
                  break;
               }
               // The cell was already shifted, so moving it flush above the current first cell and
               // inserting it at position 0 leaves the next cell to process at position i. No step
               // back is needed, unlike the upward case.
               firstcell = (SAListViewCell)rows.get(0);
               if (firstcell.index > 0) {
                  rows.remove(cell);
                  cell.index = firstcell.index - 1;
                  shiftRow(cell, firstcell.bounds.top - cell.bounds.bottom);
                  rows.add(0, cell);
               }
               // Set even when no reuse happened because item 0 is already shown.
               itemCountSnapshot = cell.index + 1;
            }
         }
         // Repairs seams. With more than two cells, the last cell is moved flush under the one
         // above it and the first cell flush over the second, closing gaps left by a skipped reuse
         // or by the early break.
         if (rows.size() > 2) {
            SAListViewCell lastcell = (SAListViewCell)rows.get(rows.size() - 1);
            SAListViewCell slastcell = (SAListViewCell)rows.get(rows.size() - 2);

            if ((lastcell.bounds != null) && (slastcell.bounds != null) && (lastcell.bounds.top != slastcell.bounds.bottom))
               shiftRow(lastcell, slastcell.bounds.bottom - lastcell.bounds.top);
            SAListViewCell firstcell = (SAListViewCell)rows.get(0);

            SAListViewCell rfirstcell = (SAListViewCell)rows.get(1);

            if ((firstcell.bounds != null) && (rfirstcell.bounds != null) && (firstcell.bounds.bottom != rfirstcell.bounds.top))
               shiftRow(firstcell, rfirstcell.bounds.top - firstcell.bounds.bottom);
         }
      }
   }

   // true when the list has been pulled past its first or last item
   final boolean isOverScrolled() {
      // Checks only the two end cells. An empty pool or list never counts as over-scrolled.
      if ((rows != null) && (rows.size() > 0) && (items != null) && (items.size() > 0)) {
         SAListViewCell firstcell = (SAListViewCell)rows.get(0);
         SAListViewCell lastcell = (SAListViewCell)rows.get(rows.size() - 1);

         if ((firstcell.index == 0) && (firstcell.bounds.top > viewRect.top))
            return true;
         if ((lastcell.index == itemCount - 1) && (lastcell.bounds.bottom < viewRect.bottom))
            return true;
      }
      return false;
   }

   /**
    * One SAListViewStyle per item, in display order. Pool cells refer to entries by position, so
    * inserting or removing changes what each cell shows.
    */
   ArrayList items;
   /**
    * The pool of SAListViewCell, kept in top-to-bottom order, which scrollRows and the end checks
    * rely on. It is normally no larger than visibleRowCount.
    */
   ArrayList rows;
   /**
    * Drives momentum scrolling after a drag. Its listener gets this view so that fling steps can
    * move rows.
    */
   FlingScroller flinger;
   private Paint bitmapPaint;
   private Paint placeholderPaint;
   private Paint separatorPaint;
   private Paint selectedPlaceholderPaint;
   private Paint defaultTextPaint;
   private Paint blackTextPaint;
   /**
    * The three normal text paints start as the same defaultTextPaint object, and the selected ones
    * as blackTextPaint, until setTextPaints replaces them with copies.
    */
   private Paint firstTextPaint;
   private Paint secondTextPaint;
   private Paint thirdTextPaint;
   private Paint selectedFirstTextPaint;
   private Paint selectedSecondTextPaint;
   private Paint selectedThirdTextPaint;
   private Paint topThumbPaint;
   private Paint pressedThumbPaint;
   private Paint trackPaint;
   private Bitmap backgroundImage;
   private Bitmap separatorImage;
   private Bitmap trackImage;
   private Bitmap thumbImage;
   private Bitmap pressedThumbImage;
   private Bitmap emptyImage;
   private Bitmap loadingImage;
   private Bitmap errorImage;
   private Bitmap overlayImage;
   private Bitmap hoverImage;
   Handler handler;
   Runnable longPressRunnable;
   private DisplayMetrics displayMetrics;
   private Bitmap extraImage;
   private Bitmap selectedImage;
   private Rect backgroundRect;
   /**
    * Bounds of row 0. Every cell's bounds are a copy moved down by a whole number of its height,
    * and many steps divide by that height, so it must have a positive height before items are
    * added.
    */
   private Rect rowTemplateRect;
   private Rect separatorRect;
   private Rect imageRect;
   private Rect firstTextRect;
   private Rect secondTextRect;
   private Rect thirdTextRect;
   private Rect fourthTextRect;
   /**
    * Before the first layout this rect and trackRect hold setScrollArea's parameters, not
    * coordinates; onLayout converts them.
    */
   private Rect thumbRect;
   private Rect trackRect;
   /**
    * Scratch rect that drawRow reuses for each bitmap slot so that drawing creates no new objects.
    */
   private Rect tempRect;
   private Point downPoint;
   private Point lastPoint;
   private Point movePoint;
   private int separatorHeight;
   private int rowRightMargin;
   private int firstTextRightMargin;
   private int secondTextRightMargin;
   private int thirdTextRightMargin;
   private int fourthTextRightMargin;
   /**
    * Net thumb movement in pixels added up by scrollByRatio. updateScrollbar rescales it when
    * scrollRatio changes.
    */
   private int scrollOffset;
   int itemCount;
   /**
    * Item count as seen by the last scrollRows; alignRows compares the last cell's index against
    * it to tell whether the end of the list is on screen.
    */
   private int itemCountSnapshot;
   /**
    * Target pool size from onLayout: the rows that fit the view height plus spare rows for partial
    * rows at both edges.
    */
   private int visibleRowCount;
   /**
    * Index of the selected item, or -1 when there are none. A touch outside select mode moves it
    * to the touched row.
    */
   int selectedIndex;
   int pressedIndex;
   long pressStartTime;
   private boolean backgroundHidden;
   private boolean fitBackground;
   private boolean drawPlaceholders;
   private boolean scrollbarAlwaysOn;
   private boolean rightAlignFourthText;
   private boolean scrollbarVisible;
   private boolean firstTextEditable;
   private boolean secondTextEditable;
   private boolean fourthTextEditable;
   private boolean layoutInitialized;
   private boolean selectionMode;
   private boolean touchScrollEnabled;
   private boolean sizeReady;
   /**
    * Set during add and during remove. Each operation spins until the other flag is clear before
    * it starts.
    */
   private boolean addingItem;
   private boolean removingItem;
   /**
    * Set when a down touch on the selected row lands in an image slot. Moves are then ignored and
    * the up runs the slot-release path.
    */
   private boolean longPressDragging;
   private boolean thumbDragging;
   /**
    * Running drag distance fed to flinger, reset whenever flinger starts a new measuring window.
    */
   private int flingDistance;
   boolean scrolledByTouch;
   boolean textEditing;
   boolean touchIgnored;
   /**
    * Thumb pixels per content pixel. Content moves by thumb movement divided by this value, and
    * the thumb moves by content movement times this value.
    */
   float scrollRatio;
   /**
    * Used as the dead-zone size for telling horizontal text drags from vertical scrolls; it
    * follows the template height once setRowRects runs.
    */
   private int rowHeight = 30;
   private final long longPressDelay = 500L;
   private SAListViewItemClickListener itemClickListener;
   SAListViewSelectionListener selectListener;
   private SAListViewCallback textClickListener;
   private SAListViewDrawListener imageClickListener;
   private SAListViewTouchListener buttonClickListener;
   private boolean rightAlignFirstText;
   private boolean rightAlignSecondText;
   private boolean rightAlignThirdText;
   private boolean thumbDraggable;
   private Rect trailingRect1;
   private Rect trailingRect2;
   private Rect trailingRect3;
   private int trailingRightMargin1;
   private int trailingRightMargin2;
   private int trailingRightMargin3;
   private boolean thirdTextEditable;


   /**
    * Resets everything to the unconfigured state. The pool list is kept if one exists, items is
    * dropped, and no scrollbar rects or slots exist until the setters run. bitmapPaint stays null,
    * which Canvas.drawBitmap accepts.
    */
   private void initialize() {
      items = null;
      if (rows == null)
         rows = new ArrayList();
      flinger = new FlingScroller();
      flinger.setListener(new SAListViewScrollListener(this));
      defaultTextPaint = new Paint();
      defaultTextPaint.setAntiAlias(true);
      defaultTextPaint.setColor(-1);
      blackTextPaint = new Paint();
      blackTextPaint.setColor(-16777216);
      bitmapPaint = null;
      placeholderPaint = new Paint();
      placeholderPaint.setColor(-12303292);
      separatorPaint = new Paint();
      separatorPaint.setColor(Color.argb(75, 0, 131, 151));
      selectedPlaceholderPaint = new Paint();
      selectedPlaceholderPaint.setColor(Color.rgb(80, 120, 117));
      firstTextPaint = defaultTextPaint;
      secondTextPaint = defaultTextPaint;
      thirdTextPaint = defaultTextPaint;
      selectedFirstTextPaint = blackTextPaint;
      selectedSecondTextPaint = blackTextPaint;
      selectedThirdTextPaint = blackTextPaint;
      backgroundImage = null;
      separatorImage = null;
      emptyImage = null;
      loadingImage = null;
      errorImage = null;
      overlayImage = null;
      hoverImage = null;
      extraImage = null;
      selectedImage = null;
      // Starts empty, so every width or height test against it fails until the first layout.
      viewRect = new Rect(0,0,0,0);
      backgroundRect = new Rect(0, 0, 0, 0);
      tempRect = new Rect(0, 0, 0, 0);
      separatorRect = null;
      imageRect = null;
      firstTextRect = null;
      secondTextRect = null;
      thirdTextRect = null;
      fourthTextRect = null;
      trailingRect1 = null;
      trailingRect2 = null;
      trailingRect3 = null;
      downPoint = null;
      lastPoint = null;
      movePoint = null;
      scrollRatio = 1.0F;
      separatorHeight = 1;
      rowRightMargin = 0;
      firstTextRightMargin = 0;
      secondTextRightMargin = 0;
      thirdTextRightMargin = 0;
      fourthTextRightMargin = 0;
      trailingRightMargin1 = 0;
      trailingRightMargin2 = 0;
      trailingRightMargin3 = 0;
      scrollOffset = 0;
      itemCount = 0;
      // -1 means no selection. Adding the first item sets it to 0.
      selectedIndex = -1;
      pressedIndex = -1;
      itemClickListener = null;
      textClickListener = null;
      imageClickListener = null;
      buttonClickListener = null;
      thumbDraggable = true;
      backgroundHidden = false;
      fitBackground = true;
      scrollbarAlwaysOn = false;
      scrollbarVisible = false;
      layoutInitialized = false;
      selectionMode = false;
      touchScrollEnabled = true;
      longPressDragging = false;
      thumbDragging = false;
   }

   /**
    * Computes backgroundRect so the background image covers the whole view with its aspect kept
    * and is centred, with the overflow removed by the clip in onDraw. For example, a 100x200 image
    * on a 300x400 view scales to 300x600 and is placed at top -100. onDraw uses this rect only
    * when fitBackground is false; otherwise it stretches the image to viewRect.
    */
   private void updateBackgroundSize() {
      if ((backgroundImage != null) && (viewRect.width() > 0) && (viewRect.height() > 0)) {
         int newwidth = backgroundImage.getWidth();
         int newheight = backgroundImage.getHeight();
         float bsHLevel = (float)newwidth / newheight;
         float bsVLevel = (float)newheight / newwidth;

         if (newwidth != viewRect.width()) {
            newwidth = viewRect.width();
            newheight = (int)(bsVLevel * newwidth);
            if (newheight < viewRect.height()) {
               newheight = viewRect.height();
               newwidth = (int)(bsHLevel * newheight);
            }
         } else if (newheight != viewRect.height()) {
            newheight = viewRect.height();
            newwidth = (int)(bsHLevel * newheight);
            if (newwidth < viewRect.width()) {
               newwidth = viewRect.width();
               newheight = (int)(bsVLevel * newwidth);
            }
         }
         backgroundRect.left = (viewRect.width() - newwidth) / 2;
         backgroundRect.top = (viewRect.height() - newheight) / 2;
         backgroundRect.right = (newwidth + backgroundRect.left);
         backgroundRect.bottom = (newheight + backgroundRect.top);
         invalidate();
      }
   }

   /**
    * Stretches the track to the view height, then sets scrollRatio to the free track length
    * divided by the content scroll range. For example, rows 50 high, 40 items, first cell top 0
    * and a 400 px view give a range of 2000 - 0 - 400 = 1600. A thumb at 0..80 in a 0..400 track
    * gives maxD 320, so the ratio is 0.2. A range of zero or less means the list fits, and the
    * scrollbar is hidden.
    */
   private void updateScrollbar() {
      if ((trackRect != null) && (thumbRect != null)) {
         if (trackRect.top != viewRect.top) {
            trackRect.top = viewRect.top;
         }
         if (trackRect.bottom != viewRect.bottom) {
            trackRect.bottom = viewRect.bottom;
         }
         if ((rowTemplateRect == null) || (rowTemplateRect.height() <= 0) || (rows == null)) {
            return;
         }
         if (rows.size() > 0) {
            int partialHeight = rowTemplateRect.height();
            float fullHeight = partialHeight * itemCount - ((SAListViewCell)rows.get(0)).bounds.top - viewRect.height();

            if (fullHeight <= 0.0F) {
               scrollbarVisible = false;
               return;
            }
            if (scrollbarAlwaysOn)
               scrollbarVisible = true;
            float maxD = trackRect.bottom - thumbRect.bottom;
            if (maxD <= 0.0D) {
               if (scrollbarAlwaysOn)
                  scrollbarVisible = false;
            } else {
               float oldRatio = scrollRatio;

               scrollRatio = Math.abs(maxD) / Math.abs(fullHeight);
               // keep the thumb position proportional to the new ratio
               if ((scrollOffset != 0) && (scrollRatio > 0.0D))
                  scrollByRatio((int)(scrollRatio / oldRatio * scrollOffset - scrollOffset), 1.0F);
            }
         } else {
            // With an empty pool the thumb is moved back by its whole offset and snapped to the
            // track top.
            scrollRatio = 1.0F;
            if (scrollOffset != 0) {
               scrollByRatio(-scrollOffset, scrollRatio);
               if (scrollOffset > 0) {
                  alignRefreshArea(true);
               }
            }
            scrollbarVisible = false;
         }
      }
   }

   /**
    * Snaps the list back after a drag or fling past an end. A first cell with a negative index
    * first has the pool renumbered from 0. If item 0's cell sits below the view top, rows move up
    * to close the gap. Otherwise, if the last cell ends above the view bottom while showing the
    * list end, rows move down to close it. Each time the thumb moves the opposite way by the same
    * distance scaled by scrollRatio and is pinned to the matching end of the track.
    */
   final void alignRows() {
      if ((rows != null) && (rows.size() > 0) && (items != null) && (items.size() > 0)) {
         SAListViewCell firstcell = (SAListViewCell)rows.get(0);
         SAListViewCell lastcell = (SAListViewCell)rows.get(rows.size() - 1);

         if (firstcell.index < 0) {
            firstcell.index = 0;
            for (int i = 1; i < rows.size(); ++i) {
               SAListViewCell row = (SAListViewCell)rows.get(i);

               row.index = i;
            }
         }
         // Only a first cell already showing item 0 is pulled up. A gap above a later index is
         // left for the next scroll to fill.
         if (firstcell.bounds.top > viewRect.top) {
            if (firstcell.index <= 0) {
               int offsetDist = viewRect.top - firstcell.bounds.top;

               scrollRows(offsetDist);
               scrollByRatio(-offsetDist, scrollRatio);
               alignRefreshArea(true);
            }
         } else if ((lastcell.bounds.bottom < viewRect.bottom) && (lastcell.index >= itemCountSnapshot - 1)) {
            int offsetDist = viewRect.bottom - lastcell.bounds.bottom;

            scrollRows(offsetDist);
            scrollByRatio(-offsetDist, scrollRatio);
            alignRefreshArea(false);
            // For a list shorter than the view, pulling the bottom down can push item 0 below the
            // top, so the list is pulled back up and the top takes priority.
            if (firstcell.bounds.top > viewRect.top) {
               offsetDist = viewRect.top - firstcell.bounds.top;
               scrollRows(offsetDist);
               scrollByRatio(-offsetDist, scrollRatio);
               alignRefreshArea(true);
            }
         }
      }
   }

   /**
    * Keeps the thumb inside the track without changing its height. A thumb sticking out at the top
    * is moved down to the track top, one past the bottom is moved up.
    */
   private void clampThumb() {
      if ((trackRect != null) && (trackRect != null)) {
         if (thumbRect.top < trackRect.top) {
            int oldHeight = thumbRect.height();
            thumbRect.top = trackRect.top;
            thumbRect.bottom = (oldHeight + thumbRect.top);
         } else if (thumbRect.bottom > trackRect.bottom) {
            int oldHeight = thumbRect.height();
            thumbRect.bottom = trackRect.bottom;
            thumbRect.top = (trackRect.bottom - oldHeight);
         }
      }
   }

   /**
    * Inserts a new item at a position clamped to 0..itemCount, with a null tag, and returns that
    * position. It returns -1 without a row template. An empty list is passed to addItem, and the
    * result is then 0. The fling is stopped and the rows aligned first, so the pool is at rest
    * while items shift under it.
    */
   public final int insertItem(int index, Bitmap bitmap, String title, String text1, String text2) {
      int i = 0;

      if (rowTemplateRect != null) {
         // spin until a running remove has finished
         while (removingItem) {
            i++;
            // The counter is reset past 65535, so it cannot overflow however long the wait lasts.
            // It has no other use.
            if (i > 65535) {
               i = 0;
            }
         }
         addingItem = true;
         if (items == null) {
            items = new ArrayList();
         }
         if (selectedIndex < 0)
            selectedIndex = 0;
         if (itemCount <= 0) {
            addItem(bitmap, title, text1, text2, null);
         } else {
            flinger.stop();
            alignRows();

            SAListViewStyle item = new SAListViewStyle(this);

            item.background = bitmap;
            item.title = title;
            item.subtitle = text1;
            item.url = text2;
            item.tag = null;

            // An item inserted at the front takes a count one less than the current first item,
            // for example -1 when the first item's count is 0.
            if (index <= 0) {
               index = 0;
               items.add(0, item);
               if (itemCount > 0)
                  item.count = (((SAListViewStyle)items.get(1)).count - 1);
               else
                  item.count = 0;
            } else if (index >= itemCount) {
               // Appended items take one more than the count of the item before them. For example,
               // with counts 0, 1 and 2, the new item gets 3.
               index = itemCount;
               items.add(item);
               if (itemCount > 0)
                  item.count = (((SAListViewStyle)items.get(itemCount - 1)).count + 1);
               else
                  item.count = 0;
            } else {
               items.add(index, item);
               if (itemCount > 0)
                  item.count = (((SAListViewStyle)items.get(itemCount - 1)).count + 1);
               else
                  item.count = 0;
            }

            ++itemCount;
            // A pool cell is added only while the pool is below its cap, so a long list keeps its
            // pool size. Cells already on screen keep their indexes and now show the items shifted
            // by the insert.
            addRow(itemCount - 1);
            refreshItemText(index);
            updateScrollbar();
            addingItem = false;
            return index;
         }
      } else {
         return -1;
      }

      return 0;
   }

   /**
    * Appends an item and returns its count value, not its position: 0 for the first item,
    * otherwise one more than the current last item's count. It returns -1 without a row template,
    * and then nothing is added.
    */
   public final int addItem(Bitmap bitmap, String title, String text1, String text2, String text3) {
      int i = 0;

      // spin until a running remove has finished
      while (removingItem) {
         i++;
         if (i > 65535) {
            i = 0;
         }
      }
      addingItem = true;
      if (rowTemplateRect == null) {
         // The flag is cleared before the early return, so a removeItem waiting on it is not
         // blocked forever.
         addingItem = false;
         return -1;
      }
      if (items == null) {
         items = new ArrayList();
      }
      if (selectedIndex < 0) {
         selectedIndex = 0;
      }
      flinger.stop();
      alignRows();

      SAListViewStyle item = new SAListViewStyle(this);

      item.background = bitmap;
      item.title = title;
      item.subtitle = text1;
      item.url = text2;
      item.tag = text3;
      if (itemCount > 0)
         item.count = (((SAListViewStyle)items.get(itemCount - 1)).count + 1);
      else {
         item.count = 0;
      }

      // The position is itemCount, which is the end of the list as long as itemCount matches
      // items.size().
      items.add(itemCount++, item);

      addRow(itemCount - 1);
      refreshItemText(itemCount - 1);
      updateScrollbar();
      addingItem = false;
      return item.count;
   }

   /**
    * Lets onDraw fill plain-paint rects wherever the background, separator, highlight or scrollbar
    * bitmaps are missing.
    */
   public final void enablePlaceholders() {
      drawPlaceholders = true;
   }

   /**
    * Sets a fixed 2 px separator along the bottom of the template row. It must follow setRowRects,
    * or separatorRect stays null and no separators are drawn.
    */
   public final void setSeparatorHeight() {
      separatorHeight = 2;
      if (rowTemplateRect != null) {
         separatorRect = new Rect(rowTemplateRect.left, rowTemplateRect.bottom - separatorHeight, rowTemplateRect.right, rowTemplateRect.bottom);
      }
   }

   /**
    * Removes one item. If it is not on screen, the item is dropped and the scrollbar rescaled. If
    * it is on screen and the whole list fits in the pool, its cell is removed and the cells below
    * move up one row. Otherwise the pool is kept and its indexes are adjusted. If the selected
    * item is removed, the selection moves to the previous item, or stays at 0 when the first item
    * goes and others remain.
    */
   public final void removeItem(int index) {
      int i = 0;
      // spin until a running add has finished
      while (addingItem) {
         i++;
         if (i > 65535) {
            i = 0;
         }
      }
      removingItem = true;
      if ((items == null) || (itemCount <= 0)) {
         removingItem = false;
      } else if ((index < 0) || (index >= itemCount)) {
         removingItem = false;
      } else {
         // cm is the pool position showing the item, or -1 when the item is off screen.
         int cm = rowIndexOf(index);

         flinger.stop();
         alignRows();
         if (cm < 0) {
            items.remove(index);
            --itemCount;
            if (selectedIndex == index) {
               --selectedIndex;
               if ((selectedIndex < 0) && (itemCount > 0)) {
                  selectedIndex = 0;
               }
            }
            updateScrollbar();
            clampThumb();
            removingItem = false;
         } else {
            // The pool is as large as the list, so nothing is hidden off screen that could fill
            // the gap, and the cell is dropped.
            if (rows.size() >= items.size()) {
               if (rowTemplateRect != null) {
                  int j;
                  rows.remove(cm);
                  items.remove(index);
                  --itemCount;
                  if (selectedIndex == index) {
                     --selectedIndex;
                     if ((selectedIndex < 0) && (itemCount > 0)) {
                        selectedIndex = 0;
                     }
                  }
                  itemCountSnapshot = itemCount;
                  // Cells after the removed one are renumbered first so they keep showing the same
                  // items, which moved one place back in items, and are then moved up one row
                  // height.
                  for (j = cm; j < rows.size(); ++j) {
                     SAListViewCell row = (SAListViewCell)rows.get(j);
                     --row.index;
                  }
                  j = -rowTemplateRect.height();
                  if ((items != null) && (rows != null) && (itemCount > 0) && (cm >= 0) && (cm < rows.size())) {
                     itemCountSnapshot = itemCount;
                     for (; cm < rows.size(); ++cm) {
                        SAListViewCell row = (SAListViewCell)rows.get(cm);
                        shiftRow(row, j);
                     }
                  }

               }

            } else {
               items.remove(index);
               --itemCount;
               if (selectedIndex == index) {
                  --selectedIndex;
                  if ((selectedIndex < 0) && (itemCount > 0))
                     selectedIndex = 0;
               }
               // The removed item was in the last cell and was the final item. The whole window
               // slides back one item, so each cell shows the item before the one it showed.
               if ((cm == rows.size() - 1) && (index == items.size())) {
                  for (int j = 0; j < rows.size(); ++j) {
                     SAListViewCell row = (SAListViewCell)rows.get(j);
                     --row.index;
                  }
               } else if ((cm == rows.size() - 1) && (index < items.size())) {
                  scrollRows(-rowTemplateRect.height());
               } else if (((SAListViewCell)rows.get(rows.size() - 1)).index == items.size()) {
                  for (int j = 0; j < rows.size(); ++j) {
                     SAListViewCell row = (SAListViewCell)rows.get(j);
                     --row.index;
                  }
               }
            }
            alignRows();
            updateScrollbar();
            removingItem = false;
            postInvalidate();
         }
      }
   }

   /**
    * Replaces an item's title and its ellipsized label. It is ignored before the first layout,
    * while viewRect still has no height.
    */
   public final void setItemText(int index, String str) {
      if ((items != null) && (itemCount > 0) && ((index >= 0) && (index < itemCount)) &&
         (viewRect.height() > 0)) {
         SAListViewStyle item = (SAListViewStyle)items.get(index);

         item.title = str;
         item.label = ellipsizeText(item.title, firstTextRect, firstTextPaint);
      }
   }
   /**
    * Until the first layout these rects hold parameters: for both, right is the gap from the
    * view's right edge and left is the width; the thumb's bottom is its height. onLayout turns
    * them into coordinates only on its first pass, so this must be called before the view is laid
    * out. For example, (12, 40) on a view whose right edge is 480 gives a thumb from 468 to 480,
    * 40 high.
    */
   public final void setScrollArea(int threshold, int thumblen) {
      trackRect = new Rect(0, 0, 0, 100);
      thumbRect = new Rect(threshold, 0, 0, thumblen);
      // With no images given, solid placeholder paints are created for the thumb.
      setThumbImages(null, null);
   }
   /**
    * fitBackground is forced on, so onDraw stretches the image to the view. backgroundRect is
    * still computed for the non-stretched mode.
    */
   public final void setBackgroundImage(Bitmap bmp) {
      backgroundImage = bmp;
      fitBackground = true;
      updateBackgroundSize();
   }

   /**
    * separator is drawn along each row's bottom; sel fills the bounds of a highlighted row.
    */
   public final void setSeparatorImage(Bitmap separator, Bitmap sel) {
      separatorImage = separator;
      selectedImage = sel;
   }
   /**
    * Each non-null paint is copied, so later changes by the caller do not affect the list, and
    * anti-aliasing is turned on. A null normal paint keeps the current one. A null selected paint
    * falls back to the matching normal paint. Item display strings are not re-ellipsized here, and
    * baselines change only on the next layout.
    */
   public final void setTextPaints(Paint text1, Paint text2, Paint text3, Paint seltext1, Paint seltext2, Paint seltext3) {
      if (text1 != null) {
         firstTextPaint = new Paint(text1);
         firstTextPaint.setAntiAlias(true);
      }
      if (text2 != null) {
         secondTextPaint = new Paint(text2);
         secondTextPaint.setAntiAlias(true);
      }
      if (text3 != null) {
         thirdTextPaint = new Paint(text3);
         thirdTextPaint.setAntiAlias(true);
      }
      if (seltext1 != null) {
         selectedFirstTextPaint = new Paint(seltext1);
         selectedFirstTextPaint.setAntiAlias(true);
      } else {
         selectedFirstTextPaint = firstTextPaint;
      }
      if (seltext2 != null) {
         selectedSecondTextPaint = new Paint(seltext2);
         selectedSecondTextPaint.setAntiAlias(true);
      } else {
         selectedSecondTextPaint = secondTextPaint;
      }
      if (seltext3 != null) {
         selectedThirdTextPaint = new Paint(seltext3);
         selectedThirdTextPaint.setAntiAlias(true);
      } else {
         selectedThirdTextPaint = thirdTextPaint;
      }
   }
   /**
    * Takes copies of the row template and slot rects, all in row-0 coordinates. Null arguments
    * keep earlier values. The template height also becomes the drag dead-zone size. Items cannot
    * be added until a template is set.
    */
   public final void setRowRects(Rect template, Rect imgRect, Rect textRect1, Rect textRect2, Rect textRect3, Rect textRect4) {
      if (template != null) {
         rowTemplateRect = new Rect(template);
         rowHeight = rowTemplateRect.height();
      }
      if (imgRect != null) {
         imageRect = new Rect(imgRect);
      }
      if (textRect1 != null) {
         firstTextRect = new Rect(textRect1);
      }
      if (textRect2 != null) {
         secondTextRect = new Rect(textRect2);
      }
      if (textRect3 != null) {
         thirdTextRect = new Rect(textRect3);
      }
      if (textRect4 != null) {
         fourthTextRect = new Rect(textRect4);
      }
   }
   public final void setItemClickListener(SAListViewItemClickListener listener) {
      itemClickListener = listener;
   }

   public final void setSelectListener(SAListViewSelectionListener listener) {
      selectListener = listener;
   }
   public final void setDragEnabled(boolean flag) {
      thumbDraggable = flag;
   }
   /**
    * The flags make a leftward drag scroll the matching text lines of the pressed row. The fourth
    * line is always turned off here.
    */
   public final void setTextEditable(boolean field1, boolean field2, boolean field3) {
      firstTextEditable = field1;
      secondTextEditable = field2;
      thirdTextEditable = field3;
      fourthTextEditable = false;
   }

   /**
    * Returns null for any index outside 0..itemCount-1, which lets touch code skip missing items
    * without extra checks.
    */
   public final SAListViewStyle getItem(int index) {
      if ((items != null) && ((index >= 0) && (index < itemCount))) {
         return (SAListViewStyle)items.get(index);
      }
      return null;
   }

   /**
    * The track image is always cleared. A missing thumb image gets a solid paint instead, drawn
    * only when placeholders are enabled.
    */
   public final void setThumbImages(Bitmap normalThumb, Bitmap pressedThumb) {
      trackImage = null;
      thumbImage = normalThumb;
      pressedThumbImage = pressedThumb;
      if (thumbImage == null) {
         topThumbPaint = new Paint();
         topThumbPaint.setColor(Color.rgb(0, 118, 136));
      }
      if (pressedThumbImage == null) {
         pressedThumbPaint = new Paint();
         pressedThumbPaint.setColor(Color.rgb(20, 138, 156));
      }
   }

   public final void setTouchScrollEnabled(boolean flag) {
      touchScrollEnabled = flag;
   }
   /**
    * Takes effect at the next layout: the first three text slots are stretched to their right
    * margins, and the fourth keeps its width and is moved against its margin.
    */
   public final void resetAlignment() {
      rightAlignFirstText = false;
      rightAlignSecondText = false;
      rightAlignThirdText = false;
      rightAlignFourthText = true;
   }

   /**
    * Selects an item and brings it into view. It needs at least two cells and a laid-out view. If
    * the item is above the window, every index is shifted so the first cell shows it; if below, so
    * the reference bottom cell shows it; if inside, rows scroll just enough to show it whole. For
    * example, with the first cell at index 10, selecting 7 lowers every index by 3. A redraw is
    * requested even when the selection is unchanged.
    */
   public final void selectItem(int index) {
      if ((items != null) && (items != null) && (rows.size() >= 2) && ((index >= 0) && (index < itemCount)) && (viewRect.height() > 0)) {
         if (selectedIndex != index) {
            selectedIndex = index;

            SAListViewCell aboveCell = (SAListViewCell)rows.get(0);
            SAListViewCell bottomCell = null;

            // When the list is at least as long as the pool, the last cell is usually partly
            // hidden, so the second-to-last cell is the bottom reference.
            if (itemCount >= visibleRowCount)
               bottomCell = (SAListViewCell)rows.get(rows.size() - 2);
            else
               bottomCell = (SAListViewCell)rows.get(rows.size() - 1);
            int i;
            if (aboveCell.index > index) {
               i = aboveCell.index - index;
               for (int j = 0; j < rows.size(); ++j) {
                  SAListViewCell row = (SAListViewCell)rows.get(j);
                  row.index -= i;
               }
               if (aboveCell.bounds.top < rowTemplateRect.top)
                  scrollRows(rowTemplateRect.top - aboveCell.bounds.top);
            } else if ((aboveCell.index <= index) && (bottomCell.index >= index)) {
               SAListViewCell cell = rowAtElementIndex(index);

               if ((cell != null) && (cell.bounds.top < rowTemplateRect.top)) {
                  scrollRows(rowTemplateRect.top - cell.bounds.top);
               } else if ((cell != null) && (cell.bounds.bottom > viewRect.bottom)) {
                  scrollRows(viewRect.bottom - cell.bounds.bottom);
               }
            } else if (bottomCell.index < index) {
               i = index - bottomCell.index;
               for (int j = 0; j < rows.size(); ++j) {
                  SAListViewCell row = (SAListViewCell)rows.get(j);
                  row.index += i;
               }
               if (bottomCell.bounds.bottom > viewRect.bottom)
                  scrollRows(viewRect.bottom - bottomCell.bounds.bottom);
            }
         }
         postInvalidate();
      }
   }
   /**
    * Fixed right margins, applied at the next layout. A negative margin (the third one) makes
    * onLayout leave that slot's width alone.
    */
   public final void setRightMargins() {
      rowRightMargin = 0;
      firstTextRightMargin = 100;
      secondTextRightMargin = 10;
      thirdTextRightMargin = -1;
      fourthTextRightMargin = 10;
   }
   /**
    * Makes the scrollbar show whenever the list is longer than the view. updateScrollbar and
    * onLayout still hide it when the list fits.
    */
   public final void enableScrollbar() {
      scrollbarAlwaysOn = true;
      scrollbarVisible = true;
   }
   /**
    * In select mode each item's expanded flag marks it as checked. onDraw highlights checked items
    * instead of the single selection, and taps toggle the flag instead of calling the click
    * listener.
    */
   public final void enterSelectMode() {
      selectionMode = true;
   }
   /**
    * Leaving select mode clears every mark and redraws.
    */
   public final void exitSelectMode() {
      selectionMode = false;
      if ((items != null) && ((items == null) || (items.size() > 0))) {
         for (int i = 0; i < items.size(); ++i) {
            SAListViewStyle item = (SAListViewStyle)items.get(i);

            item.expanded = false;
         }
         postInvalidate();
      }
   }
   /**
    * Marks every item but does not request a redraw, so the change shows at the next draw.
    */
   public final void selectAllItems() {
      if ((items != null) && ((items == null) || (items.size() > 0))) {
         for (int i = 0; i < items.size(); ++i) {
            SAListViewStyle item = (SAListViewStyle)items.get(i);

            item.expanded = true;
         }
      }
   }
   /**
    * Flips every item's mark, also without a redraw.
    */
   public final void reverseSelection() {
      if ((items != null) && ((items == null) || (items.size() > 0))) {
         for (int i = 0; i < items.size(); ++i) {
            SAListViewStyle item = (SAListViewStyle)items.get(i);

            item.expanded = !item.expanded;
         }
      }
   }
   /**
    * Returns a new list of the marked items in display order, or null when none are marked or the
    * list is empty.
    */
   public final ArrayList getSelectedItems() {
      if ((items != null) && ((items == null) || (items.size() > 0))) {
         SAListViewStyle item = null;
         ArrayList result = new ArrayList();

         for (int i = 0; i < items.size(); ++i) {
            item = (SAListViewStyle)items.get(i);
            if (item.expanded) {
               result.add(item);
            }
         }
         if (result.size() > 0) {
            return result;
         }
         return null;
      }
      return null;
   }
   /**
    * Moves the pool back so the first cell touches the view top, renumbers the cells from item 0,
    * and recomputes scrollRatio with the thumb moved back to the track top. onLayout calls it
    * before re-laying out the cells.
    */
   public final void fixScrollPosition() {
      if ((viewRect != null) && (rowTemplateRect != null) && (rowTemplateRect.height() > 0) && (rows != null) && (items != null) && (rows.size() > 0) && (items.size() > 0)) {
         SAListViewCell cell = (SAListViewCell)rows.get(0);

         if ((cell.bounds != null) && (cell.bounds.top < viewRect.top)) {
            scrollRows(viewRect.top - cell.bounds.top);
         }
         for (int i = 0; i < rows.size(); ++i)
            if (i < items.size()) {
               cell = (SAListViewCell)rows.get(i);
               cell.index = i;
            } else {
               rows.remove(i);
            }
         if (thumbRect == null) {
            postInvalidate();
            return;
         }
         int partialHeight = rowTemplateRect.height();
         float fullHeight = partialHeight * itemCount - ((SAListViewCell)rows.get(0)).bounds.top - viewRect.height();

         // The list fits inside the view, so the scrollbar is hidden and no redraw is requested
         // here.
         if (fullHeight <= 0.0F) {
            scrollbarVisible = false;
            return;
         }
         if (scrollbarAlwaysOn) {
            scrollbarVisible = true;
         }
         int oldHeight = thumbRect.height();
         thumbRect.top = viewRect.top;
         thumbRect.bottom = (oldHeight + thumbRect.top);
         float maxD = trackRect.bottom - thumbRect.bottom;
         if (maxD <= 0.0D) {
            if (scrollbarAlwaysOn) {
               scrollbarVisible = false;
            }
         } else {
            scrollRatio = Math.abs(maxD) / Math.abs(fullHeight);
         }
         postInvalidate();
      }
   }
   /**
    * Empties the list and the pool together and clears the selection. The updateScrollbar call
    * then finds an empty pool and returns the thumb to the top. It does nothing when the list is
    * already empty.
    */
   public final void clearItems() {
      if ((items != null) && (itemCount > 0) && (rows != null)) {
         flinger.stop();
         rows.clear();
         items.clear();
         itemCount = 0;
         selectedIndex = -1;
         updateScrollbar();
         invalidate();
      }
   }
   public final ArrayList getItems() {
      return items;
   }
   public final int getItemCount() {
      return itemCount;
   }
   public final int getSelectedIndex() {
      return selectedIndex;
   }
   /**
    * Draws within viewRect in this order: background, then for each cell its separator, highlight
    * and contents, then the scrollbar last so it lies over the rows. Cells with no item are
    * skipped.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (viewRect != null) {
         canvas.clipRect(viewRect);
         if (!backgroundHidden) {
            if ((backgroundImage != null) && !backgroundImage.isRecycled()) {
               if (fitBackground)
                  canvas.drawBitmap(backgroundImage, null, viewRect, bitmapPaint);
               else
                  canvas.drawBitmap(backgroundImage, null, backgroundRect, bitmapPaint);
            } else if (drawPlaceholders && (placeholderPaint != null))
               canvas.drawRect(viewRect, placeholderPaint);
         }
         if (rowTemplateRect != null) {
            if ((items != null) && (items.size() > 0) && (rows != null) && (rows.size() > 0)) {
               int i;
               for (i = 0; i < rows.size(); ++i) {
                  SAListViewCell cell = (SAListViewCell)rows.get(i);
                  int index = cell.index;
                  SAListViewStyle item = getItem(index);

                  if (item == null)
                     continue;
                  if (separatorRect != null) {
                     separatorRect.top = (cell.bounds.bottom - separatorHeight);
                     separatorRect.bottom = cell.bounds.bottom;
                     // The selected row's separator is moved down by its own height so that it
                     // lies just below the row instead of over the highlight.
                     if (index == selectedIndex) {
                        separatorRect.top += separatorHeight;
                        separatorRect.bottom += separatorHeight;
                     }
                     if ((separatorImage != null) && !separatorImage.isRecycled()) {
                        canvas.drawBitmap(separatorImage, null, separatorRect, bitmapPaint);
                     } else if (drawPlaceholders && (separatorPaint != null)) {
                        canvas.drawRect(separatorRect, separatorPaint);
                     }
                  }
                  // Outside select mode only selectedIndex is highlighted; in select mode every
                  // marked item is.
                  if ((!selectionMode && (index == selectedIndex)) || (selectionMode && item.expanded)) {
                     if ((selectedImage != null) && !selectedImage.isRecycled()) {
                        canvas.drawBitmap(selectedImage, null, cell.bounds, bitmapPaint);
                     } else if (drawPlaceholders && (selectedPlaceholderPaint != null)) {
                        canvas.drawRect(cell.bounds, selectedPlaceholderPaint);
                     }
                     drawRow(canvas, cell, true);
                  } else {
                     drawRow(canvas, cell, false);
                  }
               }
            }
            if (scrollbarVisible) {
               if (trackRect != null) {
                  if ((trackImage != null) && !trackImage.isRecycled()) {
                     canvas.drawBitmap(trackImage, null, trackRect, bitmapPaint);
                  } else if (drawPlaceholders && (trackPaint != null)) {
                     canvas.drawRect(trackRect, trackPaint);
                  }
               }
               if (thumbRect != null) {
                  // While the thumb is dragged the pressed thumb image or paint is used.
                  if (!thumbDragging) {
                     if ((thumbImage != null) && !thumbImage.isRecycled()) {
                        canvas.drawBitmap(thumbImage, null, thumbRect, bitmapPaint);
                     } else if (drawPlaceholders && (topThumbPaint != null)) {
                        canvas.drawRect(thumbRect, topThumbPaint);
                     }
                  } else if ((pressedThumbImage != null) && !pressedThumbImage.isRecycled()) {
                     canvas.drawBitmap(pressedThumbImage, null, thumbRect, bitmapPaint);
                  } else if (drawPlaceholders && (pressedThumbPaint != null)) {
                     canvas.drawRect(thumbRect, pressedThumbPaint);
                  }
               }
            }
         }
      }
   }
   /**
    * Runs only when the bounds change. It reads the visible rect, converts the one-time scrollbar
    * parameters, sizes the pool, stretches the template and slots to the new width, rebuilds every
    * cell from the template, recomputes the scrollbar, moves it with the right edge, and reapplies
    * the selection.
    */
   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      if (changed) {
         // Captured before viewRect is refreshed so the scrollbar can later be moved by the change
         // in the right edge. On the first pass it is reset to the new edge, giving a zero shift,
         // because the one-time block already places the scrollbar.
         int beforeWidth = viewRect.right;

         getLocalVisibleRect(viewRect);
         if (!layoutInitialized) {
            beforeWidth = viewRect.right;
         }
         getLocalVisibleRect(backgroundRect);
         sizeReady = true;
         updateBackgroundSize();
         if (!layoutInitialized) {
            // Done once only, so repeated layouts do not keep enlarging the text: a size s at
            // density 2 becomes 2s. Every normal paint still shared with defaultTextPaint is
            // scaled along with it.
            defaultTextPaint.setTextSize(defaultTextPaint.getTextSize() * displayMetrics.density);
            blackTextPaint.setTextSize(blackTextPaint.getTextSize() * displayMetrics.density);
            if (trackRect != null) {
               trackRect.top = viewRect.top;
               trackRect.bottom = viewRect.bottom;
               // Turns setScrollArea's parameters into coordinates: right becomes the view's right
               // edge minus the stored gap, left becomes right minus the stored width, and the
               // thumb's stored height is added to its top.
               trackRect.right = (viewRect.right - trackRect.right);
               trackRect.left = (trackRect.right - trackRect.left);
               if (thumbRect != null) {
                  thumbRect.top = trackRect.top;
                  thumbRect.bottom = (thumbRect.top + thumbRect.bottom);
                  thumbRect.right = (viewRect.right - thumbRect.right);
                  thumbRect.left = (thumbRect.right - thumbRect.left);
               }
               trackRect.bottom = viewRect.bottom;
            }
            layoutInitialized = true;
         }
         if ((viewRect != null) && ((viewRect == null) || ((viewRect.width() > 0) && (viewRect.height() > 0))) && (rowTemplateRect != null) && ((rowTemplateRect == null) || ((rowTemplateRect.width() > 0) && (rowTemplateRect.height() > 0)))) {
            // Whole rows that fit, plus two spare rows for partly visible rows at the top and
            // bottom, plus one more when a fraction of a row remains. For example, a 400 px view
            // with 60 px rows gives 6 + 2 = 8, and 400 % 60 = 40 makes it 9.
            visibleRowCount = viewRect.height() / rowTemplateRect.height() + 2;
            if (visibleRowCount <= 0)
               visibleRowCount = 1;
            else if (viewRect.height() % rowTemplateRect.height() > 0) {
               ++visibleRowCount;
            }
            // The template and the text slots are stretched to the new width minus their margins.
            // A right-aligned slot instead keeps its width and moves with the right edge.
            rowTemplateRect.right = (viewRect.width() - rowRightMargin);
            if (separatorRect != null)
               separatorRect.right = rowTemplateRect.right;
            int width;
            if ((firstTextRect != null) && (firstTextRightMargin >= 0)) {
               if (rightAlignFirstText) {
                  width = firstTextRect.width();
                  firstTextRect.right = (viewRect.width() - firstTextRightMargin);
                  firstTextRect.left = (firstTextRect.right - width);
               } else {
                  firstTextRect.right = (viewRect.width() - firstTextRightMargin);
               }
            }
            if ((secondTextRect != null) && (secondTextRightMargin >= 0)) {
               if (rightAlignSecondText) {
                  width = secondTextRect.width();
                  secondTextRect.right = (viewRect.width() - firstTextRightMargin);
                  secondTextRect.left = (secondTextRect.right - width);
               } else {
                  secondTextRect.right = (viewRect.width() - secondTextRightMargin);
               }
            }
            if ((thirdTextRect != null) && (thirdTextRightMargin >= 0)) {
               if (rightAlignThirdText) {
                  width = thirdTextRect.width();
                  thirdTextRect.right = (viewRect.width() - thirdTextRightMargin);
                  thirdTextRect.left = (thirdTextRect.right - width);
               } else {
                  thirdTextRect.right = (viewRect.width() - thirdTextRightMargin);
               }
            }
            if ((fourthTextRect != null) && (fourthTextRightMargin >= 0)) {
               if (rightAlignFourthText) {
                  width = fourthTextRect.width();
                  fourthTextRect.right = (viewRect.width() - fourthTextRightMargin);
                  fourthTextRect.left = (fourthTextRect.right - width);
               } else {
                  fourthTextRect.right = (viewRect.width() - fourthTextRightMargin);
               }
            }
            int oldRight;
            // Each trailing rect keeps its width and moves sideways by however far its right edge
            // moved.
            if (trailingRect1 != null) {
               oldRight = trailingRect1.right;
               trailingRect1.right = (viewRect.width() - trailingRightMargin1);
               width = trailingRect1.right - oldRight;
               trailingRect1.left += width;
            }
            if (trailingRect2 != null) {
               oldRight = trailingRect2.right;
               trailingRect2.right = (viewRect.width() - trailingRightMargin2);
               width = trailingRect2.right - oldRight;
               trailingRect2.left += width;
            }
            if (trailingRect3 != null) {
               oldRight = trailingRect3.right;
               trailingRect3.right = (viewRect.width() - trailingRightMargin3);
               width = trailingRect3.right - oldRight;
               trailingRect3.left += width;
            }
         }
         if (itemCount > 0) {
            fixScrollPosition();
            // The pool grows through addRow only for positions it does not yet have, and stops at
            // visibleRowCount or the item count. A pool above the target loses cells from the end.
            if ((rows == null) || ((rows != null) && (rows.size() <= visibleRowCount))) {
               for (int n = 0; (n < visibleRowCount) && (rows.size() < itemCount); ++n)
                  if (n > rows.size() - 1) {
                     addRow(n);
                  }
            } else if ((rows != null) && (rows.size() > visibleRowCount)) {
               while (rows.size() > visibleRowCount)
                  rows.remove(rows.size() - 1);
            }
            // Every cell is rebuilt at its pool position times the row height. This drops any
            // scroll offset, matching fixScrollPosition's renumbering from item 0. The slot rects
            // are changed in place, so they must exist from addRow.
            for (int i = 0; i < rows.size(); ++i)
               if (rowTemplateRect != null) {
                  int row = rowTemplateRect.height() * i;
                  SAListViewCell cell = (SAListViewCell)rows.get(i);

                  cell.bounds.left = rowTemplateRect.left;
                  cell.bounds.top = (rowTemplateRect.top + row);
                  cell.bounds.right = rowTemplateRect.right;
                  cell.bounds.bottom = (rowTemplateRect.bottom + row);
                  if (imageRect != null) {
                     cell.contentRect.left = imageRect.left;
                     cell.contentRect.top = (imageRect.top + row);
                     cell.contentRect.right = imageRect.right;
                     cell.contentRect.bottom = (imageRect.bottom + row);
                  }
                  if (firstTextRect != null) {
                     cell.titleRect.left = firstTextRect.left;
                     cell.titleRect.top = (firstTextRect.top + row);
                     cell.titleRect.right = firstTextRect.right;
                     cell.titleRect.bottom = (firstTextRect.bottom + row);
                     cell.downPoint = textBaseline(measureSample, cell.titleRect, firstTextPaint);
                  }
                  if (secondTextRect != null) {
                     cell.subtitleRect.left = secondTextRect.left;
                     cell.subtitleRect.top = (secondTextRect.top + row);
                     cell.subtitleRect.right = secondTextRect.right;
                     cell.subtitleRect.bottom = (secondTextRect.bottom + row);
                     cell.lastPoint = textBaseline(measureSample, cell.subtitleRect, secondTextPaint);
                  }
                  if (thirdTextRect != null) {
                     cell.iconRect.left = thirdTextRect.left;
                     cell.iconRect.top = (thirdTextRect.top + row);
                     cell.iconRect.right = thirdTextRect.right;
                     cell.iconRect.bottom = (thirdTextRect.bottom + row);
                     cell.velocityPoint = textBaseline(measureSample, cell.iconRect, thirdTextPaint);
                  }
                  if (fourthTextRect != null) {
                     cell.arrowRect.left = fourthTextRect.left;
                     cell.arrowRect.top = (fourthTextRect.top + row);
                     cell.arrowRect.right = fourthTextRect.right;
                     cell.arrowRect.bottom = (fourthTextRect.bottom + row);
                     cell.originPoint = textBaseline(measureSample, cell.arrowRect, thirdTextPaint);
                  }
               }
            invalidate();
         }
         // Repeats updateScrollbar's calculation with the thumb first put back at the track top,
         // since the rows were just reset to the top. scrollOffset is not rescaled here.
         if ((trackRect != null) && (thumbRect != null)) {
            if (trackRect.top != viewRect.top) {
               trackRect.top = viewRect.top;
            }
            if (trackRect.bottom != viewRect.bottom) {
               trackRect.bottom = viewRect.bottom;
            }
            if (thumbRect != null) {
               int oldHeight = thumbRect.height();
               thumbRect.top = viewRect.top;
               thumbRect.bottom = (oldHeight + thumbRect.top);
            }
            if ((rowTemplateRect != null) && (rowTemplateRect.height() > 0) && (rows != null)) {
               if (rows.size() > 0) {
                  int partialHeight = rowTemplateRect.height();
                  float fullHeight = partialHeight * itemCount - ((SAListViewCell)rows.get(0)).bounds.top - viewRect.height();

                  if (fullHeight <= 0.0F) {
                     scrollbarVisible = false;
                  } else {
                     if (scrollbarAlwaysOn)
                        scrollbarVisible = true;
                     float maxD = trackRect.bottom - thumbRect.bottom;
                     if (maxD <= 0.0D) {
                        if (scrollbarAlwaysOn)
                           scrollbarVisible = false;
                     } else {
                        scrollRatio = Math.abs(maxD) / Math.abs(fullHeight);
                     }
                  }
               } else {
                  scrollRatio = 1.0F;
                  scrollbarVisible = false;
               }
            }
         }
         if (layoutInitialized) {
            // For example, a right edge moving from 480 to 800 moves the track and thumb 320 px to
            // the right.
            int widthDiff = viewRect.right - beforeWidth;
            if (trackRect != null) {
               trackRect.left += widthDiff;
               trackRect.right += widthDiff;
               if (thumbRect != null) {
                  thumbRect.left += widthDiff;
                  thumbRect.right += widthDiff;
               }
            }
         }
         if (itemCount > 0) {
            // selectItem does nothing when the index equals selectedIndex, so the selection is set
            // to 0 first to make it scroll the old selection back into view. When the old
            // selection was 0 it only redraws, and if selectItem's own conditions fail the
            // selection stays at 0.
            int oldIndex = selectedIndex;
            selectedIndex = 0;
            selectItem(oldIndex);
         }
      }
   }

   /**
    * Handles a single-pointer gesture over a non-empty list. The action codes are MotionEvent's: 0
    * down, 2 move, 1 up, 3 cancel. Gestures with more than one pointer go to the View default.
    * With no items, touchIgnored is set and the gesture does nothing else.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean result = true;
      if ((items != null) && (itemCount > 0)) {
         if (event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
         }
         switch (event.getAction()) {
            // Down resets the gesture state, records the touch point, stops any fling and snaps
            // the rows. It then either starts a thumb drag or presses the row under the finger,
            // possibly on one of its image slots. It posts the long-press runnable for 500 ms and
            // starts flinger's timing.
            case 0:
               flingDistance = 0;
               pressedIndex = -1;
               longPressDragging = false;
               scrolledByTouch = false;
               textEditing = false;
               touchIgnored = false;
               if (downPoint == null)
                  downPoint = new Point();
               if (lastPoint == null)
                  lastPoint = new Point();
               downPoint.x = (int)event.getX();
               downPoint.y = (int)event.getY();
               lastPoint.x = downPoint.x;
               lastPoint.y = downPoint.y;
               if (movePoint == null)
                  movePoint = new Point();
               movePoint.x = lastPoint.x;
               movePoint.y = lastPoint.y;
               flinger.stop();
               alignRows();
               // A thumb drag needs a visible scrollbar, dragging turned on and a touch inside the
               // thumb. It takes priority over row presses.
               if ((scrollbarVisible) && thumbDraggable && (thumbRect != null) && thumbRect.contains(downPoint.x, downPoint.y)) {
                  thumbDragging = true;
                  invalidate();
               } else {
                  SAListViewCell cell = rowAt(downPoint.x, downPoint.y);
                  if ((cell != null) && (cell.index >= 0) && (cell.index < itemCount)) {
                     pressedIndex = cell.index;
                     if (!selectionMode && (selectedIndex != pressedIndex)) {
                        selectedIndex = pressedIndex;
                        invalidate();
                     }
                  }
                  // Outside select mode the touched row has just become the selection, so any
                  // touch on a row also checks its image slots here.
                  if (!selectionMode && (pressedIndex == selectedIndex)) {
                     longPressDragging = hitImage(downPoint.x, downPoint.y);
                     if (longPressDragging)
                        invalidate();
                  }
                  pressStartTime = System.currentTimeMillis();
                  handler.postDelayed(longPressRunnable, 500L);
                  flinger.recordStart();
               }
               break;
            // Move has three modes. A horizontal text drag happens while the vertical travel stays
            // under a row height. In a thumb drag, rows follow the thumb through scrollRatio.
            // Otherwise rows follow the finger and flinger samples the distance. Nothing moves
            // while touch scrolling is off or a long press on an image is active.
            case 2:
               if (touchScrollEnabled && !touchIgnored) {
                  movePoint.x = (int)event.getX();
                  movePoint.y = (int)event.getY();
                  // a mostly horizontal drag scrolls the text of the pressed row
                  if (!thumbDragging && !longPressDragging && !scrolledByTouch && (movePoint.y - lastPoint.y > -rowHeight) && (movePoint.y - lastPoint.y < rowHeight)) {
                     // Travel under a row height both ways is a dead zone. lastPoint is not
                     // updated, so travel keeps adding up from the down point.
                     if ((movePoint.x - lastPoint.x > -rowHeight) && ((movePoint.x - lastPoint.x < rowHeight))) {
                        return result;
                     }
                     SAListViewStyle item = getItem(pressedIndex);

                     if (item != null) {
                        int ln;
                        if (firstTextEditable && (item.title != null) && (item.title.length() > 0)) {
                           textEditing = true;
                           // Converts the horizontal travel into a character count using the width
                           // of the sample character. For example, -90 px with a 30 px character
                           // drops the first 3 characters. Only leftward drags scroll text, and a
                           // rightward drag returns before the other lines are looked at.
                           ln = (movePoint.x - lastPoint.x) / (int)firstTextPaint.measureText(measureSample);
                           if (ln < 0) {
                              ln = -ln;
                              if (ln >= item.title.length())
                                 item.label = null;
                              else {
                                 item.label = ellipsizeText(item.title.substring(ln), firstTextRect, firstTextPaint);
                              }
                              postInvalidate();
                           } else {
                              return result;
                           }
                        }
                        if (secondTextEditable && (item.subtitle != null) && (item.subtitle.length() > 0)) {
                           textEditing = true;
                           ln = (movePoint.x - lastPoint.x) / (int)secondTextPaint.measureText(measureSample);
                           if (ln < 0) {
                              ln = -ln;
                              if (ln >= item.subtitle.length())
                                 item.text = null;
                              else {
                                 item.text = ellipsizeText(item.subtitle.substring(ln), secondTextRect, secondTextPaint);
                              }
                              postInvalidate();
                           } else {
                              return result;
                           }
                        }
                        if (thirdTextEditable && (item.url != null) && (item.url.length() > 0)) {
                           textEditing = true;
                           ln = (movePoint.x - lastPoint.x) / (int)thirdTextPaint.measureText(measureSample);
                           if (ln < 0) {
                              ln = -ln;
                              if (ln >= item.url.length())
                                 item.hint = null;
                              else {
                                 item.hint = ellipsizeText(item.url.substring(ln), thirdTextRect, thirdTextPaint);
                              }
                              postInvalidate();
                           } else {
                              return result;
                           }
                        }
                        if (fourthTextEditable && (item.tag != null) && (item.tag.length() > 0)) {
                           textEditing = true;
                           ln = (movePoint.x - lastPoint.x) / (int)thirdTextPaint.measureText(measureSample);
                           if (ln < 0) {
                              ln = -ln;
                              if (ln >= item.tag.length())
                                 item.description = null;
                              else {
                                 item.description = ellipsizeText(item.tag.substring(ln), fourthTextRect, thirdTextPaint);
                              }
                              postInvalidate();
                           } else {
                              return result;
                           }
                        }
                     }
                  } else if (thumbDragging) {
                     // At the top of the track an upward drag cannot move the thumb further, so
                     // the first row is just pulled flush to the view top.
                     if ((movePoint.y - lastPoint.y < 0) && (thumbRect.top <= trackRect.top)) {
                        SAListViewCell cell = (SAListViewCell)rows.get(0);

                        if (cell.bounds.top < viewRect.top)
                           scrollRows(viewRect.top - cell.bounds.top);
                     } else if ((movePoint.y - lastPoint.y > 0) && (thumbRect.bottom >= trackRect.bottom)) {
                        // At the bottom of the track the cell at the last visible position, or the
                        // last cell of a shorter pool, is pulled flush to the view bottom.
                        int rankOffset = visibleRowCount - 1;
                        if (rows.size() < visibleRowCount)
                           rankOffset = rows.size() - 1;
                        SAListViewCell cell = (SAListViewCell)rows.get(rankOffset);

                        if (cell.bounds.bottom > viewRect.bottom)
                           scrollRows(viewRect.bottom - cell.bounds.bottom);
                     } else {
                        // The thumb follows the finger one to one, and rows move the other way by
                        // the drag divided by scrollRatio. For example, 10 px at a ratio of 0.2
                        // moves rows up 50 px.
                        scrollByRatio(movePoint.y - lastPoint.y, 1.0F);
                        scrollRows(-(int)((movePoint.y - lastPoint.y) / scrollRatio));
                        invalidate();
                        lastPoint.x = movePoint.x;
                        lastPoint.y = movePoint.y;
                     }
                  } else {
                     if (!longPressDragging) {
                        scrolledByTouch = true;
                        // flinger gets the running distance and a stop time. When shouldStop()
                        // reports false, the distance and start time are reset so the next sample
                        // starts fresh.
                        flingDistance += movePoint.y - lastPoint.y;
                        flinger.setDistance(flingDistance);
                        flinger.recordStop();
                        if (!flinger.shouldStop()) {
                           flingDistance = 0;
                           flinger.recordStart();
                        }
                        scrollRows(movePoint.y - lastPoint.y);
                        // The thumb moves against the rows, scaled down by scrollRatio.
                        scrollByRatio(-(movePoint.y - lastPoint.y), scrollRatio);
                        invalidate();
                     }
                     lastPoint.x = movePoint.x;
                     lastPoint.y = movePoint.y;
                  }


               }
               break;
            // Up cancels the pending long press, then ends whichever mode the gesture was in. A
            // text drag gets the full ellipsized strings back. A thumb drag is snapped and
            // clamped. A scroll starts a fling or snaps. A tap reports a click or toggles a mark.
            // An image press clears the slot flags.
            case 1:
               if (!touchIgnored) {
                  handler.removeCallbacks(longPressRunnable);
                  if (textEditing) {
                     SAListViewStyle item = getItem(pressedIndex);

                     if (item != null) {
                        if (firstTextEditable && (item.title != null) && (item.title.length() > 0)) {
                           item.label = ellipsizeText(item.title, firstTextRect, firstTextPaint);
                           textEditing = false;
                           postInvalidate();
                        }
                        if (secondTextEditable && (item.subtitle != null) && (item.subtitle.length() > 0)) {
                           item.text = ellipsizeText(item.subtitle, secondTextRect, secondTextPaint);
                           textEditing = false;
                           postInvalidate();
                        }
                        if (thirdTextEditable && (item.url != null) && (item.url.length() > 0)) {
                           item.hint = ellipsizeText(item.url, thirdTextRect, thirdTextPaint);
                           textEditing = false;
                           postInvalidate();
                        }
                        if (fourthTextEditable && (item.tag != null) && (item.tag.length() > 0)) {
                           item.description = ellipsizeText(item.tag, thirdTextRect, thirdTextPaint);
                           textEditing = false;
                           postInvalidate();
                        }
                     }
                     alignRows();
                  } else if (thumbDragging) {
                     thumbDragging = false;
                     alignRows();
                     clampThumb();
                     invalidate();
                  } else if (!longPressDragging) {
                     if (scrolledByTouch) {
                        // flinger decides whether the finger's last motion starts a fling. If not,
                        // the rows are snapped at once.
                        if (flinger.shouldStop()) {
                           flinger.start();
                        } else {
                           alignRows();
                           invalidate();
                        }
                     } else {
                        SAListViewCell lowCell = rowAt(downPoint.x, downPoint.y);
                        SAListViewCell highCell = rowAt(event.getX(), event.getY());

                        // It is a tap only when the down point and the release point are over the
                        // same row. A finger that drifted onto another row counts for nothing.
                        if ((highCell != null) && (highCell.index >= 0) && (highCell.index < itemCount) && (lowCell != null) && (lowCell.index == highCell.index)) {
                           if (!selectionMode) {
                              if ((itemClickListener != null) && (rows != null) && (rows.size() > 0)) {
                                 // The listener gets the cell of the selected item, which the down
                                 // touch set to the tapped row outside select mode.
                                 int decimatedIndex = rowIndexOf(selectedIndex);
                                 if ((decimatedIndex >= 0) && (decimatedIndex < rows.size()))
                                    itemClickListener.onItemClick((SAListViewCell)rows.get(decimatedIndex));
                              }
                           } else {
                              SAListViewStyle item = getItem(highCell.index);

                              if (item != null) {
                                 item.expanded = !item.expanded;
                              }
                           }
                        }
                        alignRows();
                        invalidate();
                     }
                  } else {
                     longPressDragging = false;
                     SAListViewCell detailCell = hitAnyPart(event.getX(), event.getY());
                     if (detailCell != null) {
                        if ((detailCell.index >= 0) && (detailCell.index < itemCount) && (detailCell.index == pressedIndex)) {
                           if (detailCell.pressed) {
                              if (textClickListener != null) {
                                 SAListViewCallback textClickListener = this.textClickListener;
                              }
                           } else if (detailCell.selected) {
                              if (textClickListener != null) {
                                 SAListViewDrawListener imageClickListener = this.imageClickListener;
                              }
                           } else if (detailCell.visible) {
                              if (textClickListener != null) {
                                 SAListViewTouchListener buttonClickListener = this.buttonClickListener;
                              }
                           }
                        }
                        // All three slot flags are cleared on release, so drawRow goes back to the
                        // normal images whether or not the finger ended on the pressed row.
                        detailCell.selected = false;
                        detailCell.visible = false;
                        detailCell.pressed = false;
                        invalidate();
                     } else if (rows != null) {
                        // Released away from any image slot: every cell's flags are cleared,
                        // because the pressed cell is no longer known.
                        for (int j = 0; j < rows.size(); ++j) {
                           SAListViewCell row = (SAListViewCell)rows.get(j);

                           row.selected = false;
                           row.visible = false;
                           row.pressed = false;
                        }
                        invalidate();
                     }
                  }
               }
               break;
            // Cancel stops the long press and any thumb drag but leaves the rows where they are,
            // without snapping.
            case 3:
               handler.removeCallbacks(longPressRunnable);
               thumbDragging = false;
               invalidate();
               break;
            default:
               result = super.onTouchEvent(event);
         }
      } else {
         // Stays set until a down with items arrives, so the move and up of a gesture that began
         // on an empty list are ignored even if items appear meanwhile.
         touchIgnored = true;
         if (event.getAction() == 0) {
            scrolledByTouch = false;
            pressStartTime = System.currentTimeMillis();
            handler.postDelayed(longPressRunnable, 500L);
         }
      }
      return result;
   }

   /**
    * The pool size target from the last layout with a usable template; it is 0 before that.
    */
   public final int getVisibleRowCount() {
      return visibleRowCount;
   }
}
