package com.vellatro.uicontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

/**
 * A bar with optional left and right buttons, a middle label, and a text entry box over a slider
 * with an optional thumb; a pop-up copy/paste menu is created along with the entry box.
 */
public class EditBar extends ViewGroup {

	ImageGalleryConfirmListener rightClickListener = null;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Geometry is recalculated only when the bounds change, so rectangles set later take
		// effect on the next real layout or through setLayoutRects.
		if (changed) {
			getLocalVisibleRect(visibleRect);
			getLocalVisibleRect(imageRect);
			fitImage();

			// Text sizes are multiplied by density only once; without this flag every layout
			// change would grow them again.
			if (!textScaled) {
				textPaint.setTextSize(textPaint.getTextSize() * density());
				labelPaint.setTextSize(labelPaint.getTextSize() * density());
				textScaled = true;
			}
			// The right button keeps its width and sits at the same distance from the right edge
			// as given, e.g. right 1080 and margin left 20 give right 1060.
			if (rightMarginRect != null && rightButtonRect != null) {
				int saved_width = rightMarginRect.width();
				rightButtonRect.right = visibleRect.right - rightMarginRect.left;
				rightButtonRect.left = rightButtonRect.right - saved_width;
			}
			if (sliderMargins != null && sliderRect != null) {
				sliderRect.top = visibleRect.top + sliderMargins.top;
				sliderRect.bottom = visibleRect.bottom - sliderMargins.bottom;

				// sliderMargins.left minus the left neighbour's right edge is the original gap, so
				// the box ends the same gap before the right button.
				if (middleTextRect != null) {
					// --the entry box automatically spans the
					// gap between the middle text and the right button
					if (rightButtonRect != null) {
						sliderRect.right = rightButtonRect.left
								- (sliderMargins.left - middleTextRect.right);
					} else {
						sliderRect.right = visibleRect.right
								- (sliderMargins.left - middleTextRect.right);
					}
				} else if (leftButtonRect != null) {
					// --the entry box automatically spans the
					// gap between the left button and the right button
					if (rightButtonRect != null) {
						sliderRect.right = rightButtonRect.left
								- (sliderMargins.left - leftButtonRect.right);
					} else {
						sliderRect.right = visibleRect.right
								- (sliderMargins.left - leftButtonRect.right);
					}
				} else {
					// With no left neighbour only the margin is updated and sliderRect.right keeps
					// its earlier value.
					sliderMargins.right = visibleRect.right - sliderMargins.left;
				}
				if (editText != null) {
					if (textPaint != null) {
						FontMetrics tempMetrics = textPaint.getFontMetrics();
						if (tempMetrics != null) {
							// Descent minus top is the full glyph height, and the padding splits
							// what is left evenly, e.g. a 60 px box with 36 px text gives 12 px on
							// each side.
							int textheight = (int) (tempMetrics.descent - tempMetrics.top);
							int textpadding = (sliderRect.height() - textheight) / 2;
							editText.setPadding(0, textpadding, 0, textpadding);
						}
					}
					progressRect.left = sliderRect.left;
					progressRect.top = sliderRect.top;
					// An empty progress bar, where right equals the slider's left, is kept empty
					// rather than rescaled from the stored percent.
					if (progressRect.right != sliderRect.left) {
						progressRect.right = progressRect.left
								+ (int) (sliderRect.width() * ((float) progress / (float) 100));
					}
					progressRect.bottom = sliderRect.bottom;
					editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							sliderRect.height() / 2);

					// The thumb is a square whose side is the slider height, placed at the right
					// end of the slider.
					thumbRect.left = sliderRect.right - sliderRect.height();
					thumbRect.top = sliderRect.top;
					thumbRect.right = sliderRect.right;
					thumbRect.bottom = sliderRect.bottom;

					// When the thumb shows, the entry box is narrowed by its width so that the two
					// do not overlap.
					if (!thumbVisible) {
						editText.layout(sliderRect.left, sliderRect.top,
								sliderRect.right, sliderRect.bottom);
					} else {
						editText.layout(sliderRect.left, sliderRect.top,
								sliderRect.right - sliderRect.height(),
								sliderRect.bottom);
					}

				}

				if (popUpMenu != null) {
					popUpMenu.layout(0, 0, right - left, bottom - top);
				}
			}
		}
	}

	// Screen density used to scale text sizes.
	private float density() {
		// For example, density 2.0 turns a 14 px text size into 28 px.
		return displayMetrics.density;
	}

	/**
	 * Creates the edit bar.
	 * 
	 * @param context
	 *            Standard context object passed to the parent constructor.
	 */
	public EditBar(Context context) {
		super(context);
		// The context must be an Activity, because the cast fails otherwise; it is kept for the
		// input-method service.
		activity = (Activity) context;
		displayMetrics = context.getResources().getDisplayMetrics();
		initPaints();
	}

	/**
	 * Creates the edit bar.
	 * 
	 * @param context
	 *            Standard context object passed to the parent constructor.
	 * @param attributes
	 *            The standard set of view attributes to be passed to the parent
	 *            constructors.
	 */
	public EditBar(Context context, AttributeSet attributes) {
		super(context, attributes);
		activity = (Activity) context;
		displayMetrics = context.getResources().getDisplayMetrics();
		initPaints();
	}

	// Selectively removes characters from the end of the specified string to
	// assure it fits
	// within the text bounds specified, and then adds a set of ellipses to
	// signify truncation.
	// If the specified strings dimensions is already within the text bounds
	// specified, then
	// a reference to unmodifed passed string is returned.
	private static String ellipsize(String ellipse_candidate,
			Rect text_bounds, Paint preferred_paint) {

		// do-while(false) lets each check break out to the single return.
		do {

			// Constant used to indicate that the string has been ellipsized.
			final String ELLIPSE_ELEM = "..";

			if (ellipse_candidate == null || text_bounds == null
					|| text_bounds.width() <= 0 || text_bounds.height() <= 0
					|| preferred_paint == null) {
				break;
			}

			int candidate_width = (int) preferred_paint
					.measureText(ellipse_candidate);
			// if the text is already short enough, just leave it alone...
			if (candidate_width < text_bounds.width()) {
				break;
			}

			// remove elements until the string will fit
			String current_line = ellipse_candidate;
			// Each pass shortens the text by 1 + 2 characters from the original, and stops when
			// fewer than 3 characters remain.
			while (preferred_paint.measureText(current_line) > text_bounds
					.width()
					&& (current_line.length() - ELLIPSE_ELEM.length()) > 0) {
				// once we hit the width, set the buffer to the substring
				current_line = ellipse_candidate.substring(0, current_line
						.length()
						- 1 - ELLIPSE_ELEM.length());
			}

			// create the ellipsized text
			int newindex = current_line.length() - ELLIPSE_ELEM.length();
			if (newindex > 0) {
				current_line = current_line.substring(0, newindex);
				// append the ellipses
				StringBuilder result_line = new StringBuilder(current_line);
				result_line.append(ELLIPSE_ELEM);
				current_line = result_line.toString();
			}

			ellipse_candidate = current_line;

		} while (false);

		return ellipse_candidate;
	}

	// Computes position of the text string to be drawn. The baseline is placed
	// near the bottom of the constraints. If the text does not fill the width,
	// and if scale_to_fit
	// is TRUE, then it will be centered horizontally.
	private void positionText(String text, Rect constraints, Paint renderer,
			Boolean scale_to_fit, Point result_point) {

		do {
			if (text == null || constraints == null || renderer == null
					|| result_point == null) {
				break;
			}
			FontMetrics metrics = renderer.getFontMetrics();
			int text_height = (int) Math
					.ceil(metrics.descent - metrics.ascent);
			int text_width = (int) renderer.measureText(text);

			if (scale_to_fit == true && text_width < constraints.width()) {
				int dx = constraints.width() - text_width;
				result_point.x = constraints.left + (dx / 2);
				// An odd remainder moves the text right by one density unit to round the centre;
				// the float is truncated on assignment.
				if (dx % 2 > 0) {
					result_point.x += displayMetrics.density;
				}
			}
			if (text_height < 2) {
				result_point.y = constraints.bottom;
			} else {
				// The baseline sits a quarter of the spare height above the bottom, e.g. a 40 px
				// box with 20 px text gives bottom minus 15.
				result_point.y = constraints.bottom
						- (((constraints.height() - text_height) * 3) / 4);
			}
		} while (false);
	}

	// Initializes the views default display attributes using a constant set of
	// pre-defined aesthetics.
	private void initPaints() {

		// Color used for the progress slider.
		final int PROGRESS_BAR_RED = 0;
		final int PROGRESS_BAR_GREEN = 86;
		final int PROGRESS_BAR_BLUE = 128;

		// Color for the background of the entry bar.
		final int PLACEHOLDER_PAINT_RED = 55;
		final int PLACEHOLDER_PAINT_GREEN = 99;
		final int PLACEHOLDER_PAINT_BLUE = 102;

		// Color of the left and right buttons in their "normal" state
		final int DEFAULT_BUTTON_RED = 157;
		final int DEFAULT_BUTTON_GREEN = 158;
		final int DEFAULT_BUTTON_BLUE = 145;

		// Color of the left and right buttons in their "clicked/on" state
		final int FIRED_BUTTON_RED = 201;
		final int FIRED_BUTTON_GREEN = 189;
		final int FIRED_BUTTON_BLUE = 132;

		// Amount of transparency for the progress slider
		final int ALPHA_PROGRESS_SLIDER = 128;

		imagePaint = null;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// The alias shares the same Paint object, so a change made through either name affects
		// both.
		textPaintAlias = textPaint;

		placeholderPaint = new Paint();
		placeholderPaint.setColor(Color.rgb(PLACEHOLDER_PAINT_RED,
				PLACEHOLDER_PAINT_GREEN, PLACEHOLDER_PAINT_BLUE));

		normalFillPaint = new Paint();
		normalFillPaint.setColor(Color.rgb(DEFAULT_BUTTON_RED,
				DEFAULT_BUTTON_GREEN, DEFAULT_BUTTON_BLUE));

		pressedFillPaint = new Paint();
		pressedFillPaint.setColor(Color.rgb(FIRED_BUTTON_RED,
				FIRED_BUTTON_GREEN, FIRED_BUTTON_BLUE));

		// Left and right share the same fill paints; recolouring one button recolours the other.
		leftFillPaint = normalFillPaint;
		leftPressedFillPaint = pressedFillPaint;

		rightFillPaint = normalFillPaint;
		rightPressedFillPaint = pressedFillPaint;

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);
		leftLabelPaint = labelPaint;
		middleLabelPaint = labelPaint;
		sliderPaint = labelPaint;
		rightLabelPaint = labelPaint;

		progressPaint = new Paint();
		progressPaint.setColor(Color.argb(ALPHA_PROGRESS_SLIDER,
				PROGRESS_BAR_RED, PROGRESS_BAR_GREEN,
				PROGRESS_BAR_BLUE));

		imageBitmap = null;
		leftBitmap = null;
		leftPressedBitmap = null;
		sliderBitmap = null;
		rightBitmap = null;
		rightPressedBitmap = null;

		leftText = null;
		rightText = null;

		visibleRect = new Rect(0, 0, 0, 0);
		imageRect = new Rect(0, 0, 0, 0);
		leftTextBounds = null;
		middleTextRect = null;
		sliderMargins = null;
		rightMarginRect = null;
		textPoint = new Point();

		leftClickListener = null;
		rightClickListener = null;

		imageHidden = false;
		imageStretched = true;
		textScaled = false;
		leftPressed = false;
		rightPressed = false;

		setWillNotDraw(false);
	}

	// Causes the image associated with this control to be resize based on the
	// visibility rectangle. If there is no image or if the view does not have
	// a valid height and width, then this method does nothing.

	private void fitImage() {

		// This is a cover fit: the image fills the view on both axes, cropping overflow, with its
		// aspect ratio kept.
		if ((imageBitmap != null) && (visibleRect.width() > 0)
				&& (visibleRect.height() > 0)) {
			// Aspect ratios of the image.
			int image_height = imageBitmap.getHeight();
			int image_width = imageBitmap.getWidth();
			float image_ratio = (float) image_width / (float) image_height;
			float inverse_ratio = (float) image_height / (float) image_width;
			// Scale to the view's width, then grow to cover its height.
			if (image_width != visibleRect.width()) {
				image_width = visibleRect.width();
				// For example, 400x300 in a 200x200 view scales to 200x150, then grows to 266x200
				// to cover the height.
				image_height = (int) ((float) image_width * inverse_ratio);
				if (image_height < visibleRect.height()) {
					image_height = visibleRect.height();
					image_width = (int) ((float) image_height * image_ratio);
				}
			}
			// Scale to the view's height, then grow to cover its width.
			else if (image_height != visibleRect.height()) {
				image_height = visibleRect.height();
				image_width = (int) ((float) image_height * image_ratio);
				if (image_width < visibleRect.width()) {
					image_width = visibleRect.width();
					image_height = (int) ((float) image_width * inverse_ratio);
				}
			}
			// Center the image within the view.
			imageRect.left = (visibleRect.width() - image_width) / 2;
			imageRect.top = (visibleRect.height() - image_height) / 2;
			imageRect.right = imageRect.left + image_width;
			imageRect.bottom = imageRect.top + image_height;
			invalidate();
		}
	}

	// Public accessor of the contents of the text entry box.
	public final String getText() {
		if (editText != null) {
			return (editText.getText().toString());
		}
		return null;

	}

	// Public method to set the view to display a filled in progress bar. Caller
	// specifies the width of the progress bar as a percentage of the entire
	// width
	// of the slider. Negative values are ignored.
	public final void setProgress(int percent_filled) {

		// progressRect exists only after setLayoutRects got a slider rect, so this also guards
		// sliderRect and editText.
		if (percent_filled < 0 || progressRect == null) {
			return;
		}

		// Setting any progress hides the thumb and gives the entry box the full slider width
		// again.
		if (thumbVisible) {
			thumbVisible = false;
			editText.layout(sliderRect.left,sliderRect.top,
					sliderRect.right,sliderRect.bottom);
		}
		progressRect.right = progressRect.left
				+ (int) ((float) sliderRect.width() * ((float) percent_filled / (float) 100.0));
		progress = percent_filled;
		postInvalidate();
	}

	// Public setter to provide a custom bitmap to be drawn as the background
	// of the control.
	public final void setImageBitmap(Bitmap custom_bitmap) {

		imageBitmap = custom_bitmap;
		imageStretched = true;
		fitImage();
	}

	// Public setter to provide a custom bitmaps to represent the left button's
	// two
	// possible states.
	public final void setLeftBitmaps(Bitmap custom_bitmap, Bitmap pressed_bitmap) {

		leftBitmap = custom_bitmap;
		leftPressedBitmap = pressed_bitmap;
	}

	// Public setter to provide the pop-up menu's background, highlight and
	// divider bitmaps.
	public final void setMenuBitmaps(Bitmap custom_bitmap,
			Bitmap highlight_bitmap, Bitmap divider_bitmap) {
		menuBitmap = custom_bitmap;
		menuSelectedBitmap = highlight_bitmap;
		menuDisabledBitmap = divider_bitmap;
		if (popUpMenu != null) {
			popUpMenu.setBackgroundBitmap(menuBitmap);
			popUpMenu.setHighlightAndDividerBitmaps(menuSelectedBitmap,
					menuDisabledBitmap);
		}

	}

	// Public setter that controls the layout of the view by specifying the
	// bounding
	// boxes for the left button, the middle text, the slider background and
	// text
	// entry box, and the right button.
	public final void setLayoutRects(Rect new_left_button, Rect left_text,
			Rect new_slider_rect, Rect new_right_button) {

		if (new_left_button != null) {
			// The rectangles are copied, so later changes by the caller do not move the buttons.
			leftTextBounds = new Rect(new_left_button);
			leftButtonRect = new Rect(new_left_button);
		}
		if (left_text != null) {
			middleTextRect = new Rect(left_text);
		}
		if (new_slider_rect != null) {
			// The entry box, menu and listeners are made only on the first slider rect; later
			// calls only move them.
			if (editText == null) {
				editText = new EditText(getContext());
				editText.setEnabled(true);
				editText.setSingleLine(true);
				editText.setTextColor(Color.WHITE);
				editText.setBackgroundColor(Color.argb(0, 0, 0, 0));
				savedInputType = editText.getInputType();
				// Input type is set to none so that the keyboard does not open; the original type
				// is saved for restoring later.
				editText.setInputType(InputType.TYPE_NULL);
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						new_slider_rect.height() / 2);
				addView(editText);
				if (popUpMenu == null) {
					popUpMenu = new PopUpMenu(getContext());
					popUpMenu.setHorizontal();
					final float MENU_ITEMWIDTH = 50;

					popUpMenu.setBackgroundBitmap(menuBitmap);
					popUpMenu.setHighlightAndDividerBitmaps(
							menuSelectedBitmap, menuDisabledBitmap);
					Rect temprect = new Rect(0, 0,
							(int) (MENU_ITEMWIDTH * displayMetrics.density),
							(int) (MENU_ITEMWIDTH * displayMetrics.density));
					popUpMenu.setLayoutRects(null, temprect, temprect);
					// The exact simplified-Chinese locale gets localised labels; all other locales
					// get English.
					if (getResources().getConfiguration().locale
							.equals(Locale.SIMPLIFIED_CHINESE)) {
						popUpMenu.addItem("\u590d\u5236");
						popUpMenu.addItem("\u7c98\u8d34");
					} else {
						popUpMenu.addItem("copy");
						popUpMenu.addItem("paste");
					}
					addView(popUpMenu);
					popUpMenu.layout(0, 0, getWidth(), getHeight());
					popUpMenu
							.setItemClickListener(new EditBarClipboardListener(
									this));

				}
				editText.setOnTouchListener(new EditBarTouchListener(this));
				editText.setOnLongClickListener(new EditBarLongClickListener(
						this));
				editText.setOnClickListener(new EditBarClickListener(this));
				editText.setOnFocusChangeListener(new EditBarFocusListener(this));
				editText.setOnEditorActionListener(new EditBarEditorActionListener(
						this));
			}

			// The first call allocates the rectangles; later calls change them in place so that
			// shared references stay valid.
			if (sliderMargins == null) {
				sliderMargins = new Rect(new_slider_rect);
				sliderRect = new Rect(new_slider_rect);
				progressRect = new Rect(new_slider_rect);
				// Progress starts empty, with zero width.
				progressRect.right = progressRect.left;
				thumbRect = new Rect(new_slider_rect.right
						- new_slider_rect.height(), new_slider_rect.top,
						new_slider_rect.right, new_slider_rect.bottom);
			} else {
				sliderMargins.left = new_slider_rect.left;
				sliderMargins.top = new_slider_rect.top;
				sliderMargins.right = new_slider_rect.right;
				sliderMargins.bottom = new_slider_rect.bottom;

				sliderRect.left = new_slider_rect.left;
				sliderRect.top = new_slider_rect.top;
				sliderRect.right = new_slider_rect.right;
				sliderRect.bottom = new_slider_rect.bottom;

				progressRect.left = sliderMargins.left;
				progressRect.top = sliderMargins.top;
				progressRect.right = sliderMargins.left;
				progressRect.bottom = sliderMargins.bottom;

				thumbRect.left = new_slider_rect.right - new_slider_rect.height();
				thumbRect.top = new_slider_rect.top;
				thumbRect.right = new_slider_rect.right;
				thumbRect.bottom = new_slider_rect.bottom;

			}
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					new_slider_rect.height() / 2);
			editText.layout(new_slider_rect.left, new_slider_rect.top,
					new_slider_rect.right, new_slider_rect.bottom);
		}

		if (new_right_button != null) {
			// The margin copy keeps the original position, which onLayout uses to anchor the
			// button to the right edge.
			rightMarginRect = new Rect(new_right_button);
			rightButtonRect = new Rect(new_right_button);
		}
	}

	// Setter to associate a listener to this view to receive left click events
	// when the left UI is selected.
	public final void setLeftClickListener(ImageGalleryDismissListener listener) {

		leftClickListener = listener;
	}

	// Setter to associate a listener to this view to receive right click events
	// when the right button is selected.
	public final void setRightClickListener(ImageGalleryConfirmListener listener) {

		rightClickListener = listener;
	}

	// Setter to associate a new text string to the left button. May be null.
	public final void setLeftText(String text) {

		// A null argument is ignored, so an existing label cannot be cleared this way.
		if (text != null) {
			leftText = new String(text);
		}
	}

	// Sets the bitmap of the thumb button at the right end of the entry box
	public final void setThumbBitmap(Bitmap text) {

		thumbBitmap = text;
	}

	// Setter to provide the right button's bitmaps for its normal and pressed
	// states.
	public final void setRightBitmaps(Bitmap unchecked_box_bitmap,
			Bitmap checked_box_bitmap) {

		rightBitmap = unchecked_box_bitmap;
		rightPressedBitmap = checked_box_bitmap;
	}

	// Setter to associate an optional new middle text in the view.
	public final void setMiddleText(String text) {

		middleText = text;
	}

	// Setter to associate a new text string to the right button.
	public final void setRightText(String text) {

		if (text != null) {
			rightText = new String(text);
		}
	}

	// Sets the text of the entry box
	public final void setEditorText(String text) {

		if (text != null && editText != null) {
			editText.setText(text);
		}
	}

	// Sets the cursor position in the entry box
	public final void setSelection(int index) {

		if (editText != null) {
			editText.setSelection(index);
		}
	}

	// Overridden version of parents function used to draw the views UI
	// elements including an optional full-frame bitmap display underlay,
	// the left and right buttons, the progress and background
	// boxes for the entry field.
	@Override
	protected void onDraw(Canvas device) {

		super.onDraw(device);

		if (visibleRect != null) {

			// Drawing is clipped to the visible area, so the cover-fit image is cropped there.
			device.clipRect(visibleRect);
			if ((imageHidden == false) && (visibleRect != null)) {
				if ((imageBitmap != null) && (imageBitmap.isRecycled() == false)) {
					// Stretching ignores the aspect ratio; otherwise the cover-fit rectangle from
					// fitImage is used.
					if (imageStretched == true) {
						device
								.drawBitmap(imageBitmap, null, visibleRect,
										imagePaint);
					} else {
						device.drawBitmap(imageBitmap, null, imageRect,
								imagePaint);
					}
				} else if (placeholderPaint != null) {
					device.drawRect(visibleRect, placeholderPaint);
				}
			}
			if (leftButtonRect != null) {
				if (leftHidden == false) {
					if (leftPressed == false) {
						if (leftBitmap != null
								&& leftBitmap.isRecycled() == false) {
							device.drawBitmap(leftBitmap, null, leftButtonRect,
									imagePaint);
						} else if (leftFillPaint != null) {
							device
									.drawRect(leftButtonRect, leftFillPaint);
						}
					} else if (leftPressedBitmap != null
							&& leftPressedBitmap.isRecycled() == false) {
						device.drawBitmap(leftPressedBitmap, null,
								leftButtonRect, imagePaint);
					} else if (leftPressedFillPaint != null) {

						device.drawRect(leftButtonRect, leftPressedFillPaint);
					}
				}
				if (thumbVisible == true && thumbBitmap != null
						&& thumbBitmap.isRecycled() == false && thumbRect != null) {

					device.drawBitmap(thumbBitmap, null, thumbRect,
							imagePaint);
				}
				if (leftText != null) {
					textPoint.x = leftButtonRect.left;
					textPoint.y = leftButtonRect.bottom;
					// The ellipsized string is drawn, but its position is worked out from the full
					// text's width.
					String temp_text = ellipsize(leftText, leftTextBounds,
							leftLabelPaint);
					positionText(leftText, leftButtonRect, leftLabelPaint,
							true, textPoint);
					device.drawText(temp_text, textPoint.x, textPoint.y, leftLabelPaint);
				}
			}

			if (middleText != null && middleTextRect != null) {
				textPoint.x = middleTextRect.left;
				textPoint.y = middleTextRect.bottom;
				String temp_text = ellipsize(middleText, middleTextRect,
						middleLabelPaint);
				positionText(middleText, middleTextRect, middleLabelPaint,
						true, textPoint);
				device.drawText(temp_text, textPoint.x, textPoint.y, middleLabelPaint);
			}
			if (sliderMargins != null) {
				if (sliderBitmap != null && sliderBitmap.isRecycled() == false) {

					device.drawBitmap(sliderBitmap, null, sliderRect,
							this.sliderPaint);
				}

				device.drawRect(progressRect, progressPaint);
			}

			if (rightButtonRect != null) {
				if (rightHidden == false) {
					if (rightPressed == false) {
						if (rightBitmap != null
								&& rightBitmap.isRecycled() == false) {
							device.drawBitmap(rightBitmap, null,
									rightButtonRect, imagePaint);
						} else if (placeholderPaint != null) {
							device.drawRect(rightButtonRect, rightFillPaint);
						}
					} else if (rightPressedBitmap != null
							&& rightPressedBitmap.isRecycled() == false) {
						device.drawBitmap(rightPressedBitmap, null,
								rightButtonRect, imagePaint);
					} else if (rightPressedFillPaint != null) {
						device
								.drawRect(rightButtonRect,
										rightPressedFillPaint);
					}
				}
				if (rightText != null) {
					textPoint.x = rightButtonRect.left;
					textPoint.y = rightButtonRect.bottom;
					String temp_text = ellipsize(rightText, rightButtonRect,
							rightLabelPaint);
					positionText(rightText, rightButtonRect, rightLabelPaint,
							true, textPoint);
					device.drawText(temp_text, textPoint.x, textPoint.y, rightLabelPaint);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn_value = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popUpMenu != null
					&& popUpMenu.getVisibility() == View.VISIBLE) {
				popUpMenu.setVisibility(View.INVISIBLE);
				return true;

			}
			if (thumbVisible) {
				thumbVisible = false;
				postInvalidate();
				return true;
			}

		}
		return rtn_value;
	}

	// Parent platform touch event handling function modified to implement
	// the controls UI behavior.
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean rtn_value = false;
		int action = event.getAction();

		// DOWN, MOVE, UP and CANCEL are all consumed so that this view keeps the whole gesture.
		if (action == MotionEvent.ACTION_CANCEL) {
			rtn_value = true;
			leftPressed = false;
			rightPressed = false;
			invalidate();
		} else if (action == MotionEvent.ACTION_DOWN) {
			if (leftButtonRect != null
					&& leftButtonRect.contains((int) event.getX(), (int) event
							.getY())) {
				leftPressed = true;

				invalidate();
			} else if (thumbVisible && thumbRect != null
					&& thumbRect.contains((int) event.getX(), (int) event.getY())) {
				// Tapping the visible thumb clears the text and gives the entry box the full
				// slider width again.
				if (editText != null) {
					editText.setText("");
					editText.layout(sliderRect.left,sliderRect.top,
							sliderRect.right,sliderRect.bottom);
					thumbVisible = false;
					invalidate();
				}

			} else if (rightButtonRect != null
					&& rightButtonRect.contains((int) event.getX(), (int) event
							.getY())) {
				rightPressed = true;
				invalidate();
			}
			rtn_value = true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			rtn_value = true;
		} else if (action == MotionEvent.ACTION_UP) {
			// A press fires only if the finger is lifted inside the same button, so sliding off
			// cancels it.
			if (leftPressed) {
				leftPressed = false;
				// hide the keyboard & cursor when the view is dismissed.
				invalidate();
				if (leftButtonRect != null
						&& leftButtonRect.contains((int) event.getX(),
								(int) event.getY())) {
					InputMethodManager imm = (InputMethodManager) activity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Flag 2 is HIDE_NOT_ALWAYS; editText must exist here, as it is not
					// null-checked.
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
					editText.setCursorVisible(false);
					if (leftClickListener != null) {
						leftClickListener.onDismiss();
					}
				}
			} else if (rightPressed) {
				rightPressed = false;
				// hide the keyboard & cursor when the view performs an action.
				invalidate();
				if (rightButtonRect != null
						&& rightButtonRect.contains((int) event.getX(),
								(int) event.getY())) {
					InputMethodManager imm = (InputMethodManager) activity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
					editText.setCursorVisible(false);
					if (rightClickListener != null) {
						rightClickListener.onConfirm();
					}
				}
			}
			rtn_value = true;
		} else {
			rtn_value = super.onTouchEvent(event);
		}
		return rtn_value;
	}


	boolean thumbVisible;
	
	// Set to TRUE to skip drawing the left button's background.
		private boolean leftHidden;
	
	
	PopUpMenu popUpMenu;
	private DisplayMetrics displayMetrics;
	// Flag indicating whether the left button is in its "selected" state where
	// the button's UI is modified like an pushed button.
	private boolean leftPressed;

	// The activity that hosts this view.
	Activity activity;
	int savedInputType = 0;
	private int progress;
	// Bitmap of the thumb button
		Bitmap thumbBitmap;
		// Rectangle geometry describing thumb button
		private Rect thumbRect;
	// The object to handle user's text entry.
	EditText editText;
	// --paint whose font metrics size the entry box padding
	private Paint imagePaint;
	private Paint textPaint;
	private Paint textPaintAlias;

	private Paint placeholderPaint;
	private Paint normalFillPaint;
	private Paint pressedFillPaint;
	private Paint leftFillPaint;
	private Paint leftPressedFillPaint;
	private Paint rightFillPaint;
	private Paint rightPressedFillPaint;
	private Paint labelPaint;
	private Paint leftLabelPaint;
	private Paint middleLabelPaint;
	private Paint progressPaint;
	private Paint sliderPaint;
	private Paint rightLabelPaint;
	private Bitmap imageBitmap;
	private Bitmap leftBitmap;
	private Bitmap leftPressedBitmap;
	private Bitmap menuBitmap;
	private Bitmap menuSelectedBitmap;
	private Bitmap menuDisabledBitmap;
	private Bitmap sliderBitmap;
	private Bitmap rightBitmap;
	private Bitmap rightPressedBitmap;
	private String leftText;
	private String middleText;
	private String rightText;
	Rect visibleRect;
	private Rect imageRect;
	private Rect leftButtonRect;
	private Rect leftTextBounds;
	private Rect middleTextRect;
	private Rect sliderMargins;
	Rect sliderRect;
	private Rect progressRect;
	private Rect rightButtonRect;
	private Rect rightMarginRect;
	private Point textPoint;
	
	private ImageGalleryDismissListener leftClickListener;
	
	private boolean imageHidden;
	private boolean imageStretched;

	
	private boolean textScaled;
	// Set to TRUE to skip drawing the right button's background.
	private boolean rightHidden;
	// Flag indicating whether the right button is in its "selected" state.
	private boolean rightPressed;

}
