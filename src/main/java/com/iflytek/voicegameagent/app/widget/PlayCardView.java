/*
 * Draws a row of overlapping card images, centred horizontally in the view. refreshView maps each
 * card's color and value to a mipmap resource and decodes it, then sizes the source rectangle from
 * the first bitmap and picks the overlap step. onDraw recomputes the centring from the current
 * width on each draw and paints cards left to right, so later cards cover earlier ones.
 */
package com.iflytek.voicegameagent.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegamelib.model.VoiceCard;

import java.util.ArrayList;
import java.util.List;

public class PlayCardView extends View {
	/**
	 * Decoded images in draw order; cards without a matching resource are left out.
	 */
	private List<Bitmap> bitmap = new ArrayList<Bitmap>();
	private Paint paint;
	private float cardGap; // 牌与牌间的相距距离
	private float cardWidth; // 单张牌的宽度
	private float cardHeight; // 单张牌的高度
	private float viewWidth; // 控件的宽度
	private float viewHeight; // 控件的高度
	private float cardStartPosition; // 牌在控件的起始位置，居中显示
	/**
	 * Taken from the first bitmap and used for every card, so all images are drawn as if they
	 * share that size.
	 */
	private Rect srcRect = new Rect();
	private RectF destRect = new RectF();
	private Context context;

	public PlayCardView(Context context) {
		this(context, null);
	}

	public PlayCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PlayCardView);
		// The defaults of 112 and 148 are pixels.
		cardWidth = ta.getDimension(R.styleable.PlayCardView_cardWidth, 112);
		cardHeight = ta.getDimension(R.styleable.PlayCardView_cardHeight, 148);
		ta.recycle();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.TRANSPARENT);
	}


	public void reset() {
		bitmap.clear();
		invalidate();
	}

	/**
	 * 刷新牌列表
	 * 
	 * @param cards
	 */
	public void refreshView(List<VoiceCard> cards) {
		// A null or empty list leaves the current cards on screen; reset is the way to clear them.
		if (cards != null && cards.size() > 0) {
			bitmap.clear();
			for (int i = 0; i < cards.size(); ++i) {
				String temp = "a" + cards.get(i).getColor() + "_" + cards.get(i).getValue();
				// Color 0 reuses the color-1 images, so a card with color 0 and value 5 loads
				// a1_5.
				if(cards.get(i).getColor() == 0){
					temp = "a" + 1 + "_" + cards.get(i).getValue();
				}
				int resId = context.getResources().getIdentifier(temp, "mipmap", context.getPackageName());
				if (resId == 0)
					continue;
				bitmap.add(BitmapFactory.decodeResource(getResources(), resId));
			}
			if (bitmap.size() > 0)
				calcCardSrcSize();
			calcCardGap();
			invalidate(); // 触发onDraw，绘制画面
		}
	}

	private void calcCardSrcSize() // 计算选取矩形的大小
	{
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bitmap.get(0).getWidth();
		srcRect.bottom = bitmap.get(0).getHeight();
	}

	private void calcCardGap() // 计算牌的间距
	{
		// From ten cards up the step shrinks to a quarter of the card width so long hands fit;
		// with the 112 default that is 28 instead of about 37.3.
		if (bitmap.size() >= 10)
			cardGap = cardWidth / 4;
		else
			cardGap = cardWidth / 3;
	}

	private void calcStartPosition()// 计算起始位置，居中显示
	{
		// Equals cardWidth plus (n - 1) steps: with 4 cards of 112 and step 37.33, 112 + 3 × 37.33
		// = 224, so in a 600 px view the first card starts at 188.
		float allCardWidth = bitmap.size() * cardWidth - (bitmap.size() - 1)
				* (cardWidth - cardGap);
		cardStartPosition = (viewWidth - allCardWidth) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		calcStartPosition();
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0f, 0f, viewWidth, viewHeight, paint);
		paint.setColor(Color.WHITE);
		for (int i = 0; i < bitmap.size(); ++i) {
			destRect.left = cardStartPosition + i * cardGap;
			// Cards are pinned to the top edge and end at cardHeight, whatever the view height.
			destRect.top = 0;
			destRect.right = destRect.left + cardWidth;
			destRect.bottom = cardHeight;
			canvas.drawBitmap(bitmap.get(i), srcRect, destRect, paint);
		}
	}
}
