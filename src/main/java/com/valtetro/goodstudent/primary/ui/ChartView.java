/*
 * Draws a weekly study-plan grid: each XBaBean is a row, unitWith pixels tall, and each of the
 * seven day columns is unitWith pixels wide, to the right of marginLeft. The constructor loads the
 * bitmaps, works out the label positions and then calls makePointsDate, which adds no lights until
 * setDays supplies day labels, because each plan's date must match one of them. onDraw paints the
 * lines, the labels, the row circles and one light bitmap per point from colorMap. A tap on a
 * light or a label looks up its plan in pointMap, shared by both kinds of point, and opens
 * ExerciseActivity for that knowledge point with difficultyLevel 1.
 */
package com.valtetro.goodstudent.primary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.bean.XBaBean;
import com.valtetro.goodstudent.primary.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学习计划图表：Y轴为知识点，X轴为一星期的日期（可通过setDays设定），
 * 用三色灯标出学习结果，点击知识点或灯可进入对应知识点做题
 */
public class ChartView extends View{
	/**
	 * X position of the grid's left edge; labels end 10 px to the left of it and the day columns
	 * start to the right of it.
	 */
	private final int marginLeft = 150;
	/**
	 * Y position of the first row line; every row i sits at offset_Y + i * unitWith.
	 */
	private final int offset_Y = 46;
	private List<XBaBean> xbPlans = new ArrayList<XBaBean>();
	/**
	 * Serves as column width, row height and the size of the touch boxes.
	 */
	public float unitWith = 73; // x轴上每个格子大小
	private List<Point> mPoints = new ArrayList<Point>();//绘制红绿灯坐标点（与左侧的知识点对应）
	private List<Point> mTexts=new ArrayList<Point>();//绘制知识点位置坐标点（方便点击进入做题界面）
	private List<String> days = new ArrayList<String>();//一星期的学习计划
	private Context mContext;// 点击进去获取上下文
	/**
	 * Point compares by x and y, so any two points with the same coordinates map to one plan.
	 */
	private HashMap<Point, XBaBean> pointMap = new HashMap<Point, XBaBean>();//由坐标点得到知识点
	private HashMap<Point,Bitmap> colorMap=new HashMap<Point,Bitmap>();//由坐标得到灯的颜色
	private Paint p;
	private Paint lineP;
	private Paint textP;
	Bitmap rightBitmap;
	private Bitmap circleBitmap;
	/**
	 * Half the height of the green bitmap; it is used to centre every light, including the yellow
	 * and red ones.
	 */
	private float radius ;

	/**
	 * Order matters: the bitmaps must be decoded before radius is computed, and radius before
	 * makePointsDate places the lights.
	 */
	public ChartView(Context context,List<XBaBean> plans) {
		super(context);
		this.mContext = context;
		this.xbPlans = plans;
		
		p = new Paint();
		lineP = new Paint();
		lineP.setColor(getResources().getColor(R.color.tab_serise));
		textP = new Paint();
		textP.setTextSize(24f);
		textP.setColor(getResources().getColor(R.color.tv_hasAccount));
		
		try (InputStream rightInputStream = getResources().openRawResource(R.drawable.ic_canvas_right);
				InputStream circleInputStream = getResources().openRawResource(R.drawable.ic_circle)) {
			rightBitmap = BitmapFactory.decodeStream(rightInputStream);
			circleBitmap=BitmapFactory.decodeStream(circleInputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		radius = rightBitmap.getHeight()/2f ;
		makeTextDate();//构建知识点坐标
		makePointsDate();	//构建点坐标和对应灯的颜色
	}
	//构建知识点坐标
	private void makeTextDate() {
		for (int i = 0; i < xbPlans.size(); i++) {
			if ("".equals(xbPlans.get(i).getKnowledge())) {
				continue;//当前行知识点为空，什么也不做
			}
			// Example for row i = 2: y = 2*73 + 46 + 5 = 197, and x = 150 - width - 10, with the
			// width measured by p. A null short name has width -1, which gives x = 141.
			Point textPoint=new Point((int)(marginLeft-getTextWidth(p, xbPlans.get(i).getKnowledge_Y()) - 10 ),(int) (i*unitWith + offset_Y+5));
			mTexts.add(textPoint);
			pointMap.put(textPoint,xbPlans.get(i));
		}
	}
	//构建三色灯坐标和灯的颜色，与知识点同一行
	private void makePointsDate() {
		if(!mPoints.isEmpty()){
			mPoints.clear();
		}
		for (int i = 0; i < xbPlans.size(); i++) {
			// A skipped row still uses up its index i, so the rows after it keep their vertical
			// positions.
			if ("".equals(xbPlans.get(i).getKnowledge()) || "".equals(xbPlans.get(i).getGetcolor())) {
				continue;//当前行知识点为空，或者颜色信息为空，什么也不做
			}
			// The plan time is parsed as a long and formatted by TimeUtil.getDate_MM_DD; the label
			// has to equal an entry of days exactly, or the plan gets no light.
			String dayLabel = TimeUtil.getDate_MM_DD(Long
					.valueOf(xbPlans.get(i).getTime()));
			int dayIndex = days.indexOf(dayLabel);// 获取该数据在周历日程中的位置
			if (dayIndex != -1) {//记录存在日程当中
				// Example: dayIndex 0 in row i = 1 gives x = 150 + 73*1 = 223 and y = 23 + radius
				// + 73.
				Point mPoint=new Point((int) (marginLeft+ unitWith * (dayIndex + 1)),(int) (23+radius + i*unitWith));
				mPoints.add(mPoint);
				// "green" reuses the preloaded bitmap and "yellow" decodes the warning image;
				// every other colour value, including unknown strings, gets the error image.
				if(xbPlans.get(i).getGetcolor().equals("green")){
					colorMap.put(mPoint,rightBitmap);
				}else if(xbPlans.get(i).getGetcolor().equals("yellow")){
					try (InputStream warningInputStream = getResources().openRawResource(R.drawable.ic_canvas_warning)) {
						colorMap.put(mPoint,BitmapFactory.decodeStream(warningInputStream));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					try (InputStream errorInputStream = getResources().openRawResource(R.drawable.ic_canvas_error)) {//红灯
						colorMap.put(mPoint,BitmapFactory.decodeStream(errorInputStream));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				pointMap.put(mPoint,xbPlans.get(i));
			}
		}
	}

	/**
	 * 接受日程安排 ，并画出来
	 * 
	 * @param times
	 */
	void setDays(List<String> times) {
		// The old labels are replaced, not appended to, before the lights are recomputed against
		// the new week.
		if(!days.isEmpty()){
			days.clear();
		}
		this.days.addAll(times);
		makePointsDate();//根据日程重新画点
	}

	// 绘制表格、知识点和三色灯
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setTextSize(24);
		//画线
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(marginLeft + (i+1)*unitWith , offset_Y, marginLeft + (i+1)*unitWith, xbPlans.size()*unitWith-offset_Y-10,lineP);
		}
		for (int i = 0; i < xbPlans.size(); i++) {
			// 画知识点
			if (getTextWidth(p, xbPlans.get(i).getKnowledge()) > 60 ) {
				canvas.drawText(xbPlans.get(i).getKnowledge_Y(),marginLeft-getTextWidth(p, xbPlans.get(i).getKnowledge_Y())-10, i*unitWith + offset_Y + 5, textP);
			} else {
				canvas.drawText(xbPlans.get(i).getKnowledge(),marginLeft-getTextWidth(p, xbPlans.get(i).getKnowledge())-10, i*unitWith + offset_Y + 5, textP);
			}
			// Centres the circle on the row line, 2 px to the right of marginLeft.
			canvas.drawBitmap(circleBitmap, marginLeft-circleBitmap.getHeight()/2f+2, i * unitWith +offset_Y -circleBitmap.getHeight()/2f, p);
			// The horizontal row line covers all seven columns, ending at marginLeft + 7*unitWith.
			canvas.drawLine(marginLeft,offset_Y + i*unitWith ,marginLeft+7*unitWith,offset_Y+ i*unitWith,lineP);
		}
		//画点
		for(int i=0;i<mPoints.size();i++){
			// Each light bitmap is drawn with its centre on the stored point, using radius from
			// the green bitmap.
			canvas.drawBitmap(colorMap.get(mPoints.get(i)), mPoints.get(i).x-radius , mPoints.get(i).y-radius, p);
		}
		super.onDraw(canvas);
	}
	// 获取文字长度
	private float getTextWidth(Paint pFont, String str) {
		// A null string yields -1, which callers subtract like a real width.
		float iRet = -1;
		if (str != null) {
			Rect rect = new Rect();
			pFont.getTextBounds(str, 0, str.length(), rect);
			iRet = rect.width();// 宽度
		}
		return iRet;
	}

	/**
	 * Only ACTION_DOWN is handled. Every light box and every label box that contains the touch
	 * starts its own ExerciseActivity, so one tap can start more than one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < mPoints.size(); i++) {// 点击点坐标--进入对应知识点做题
				RectF area = pointToRect(mPoints.get(i));
				if (area.contains(event.getX(), event.getY())) {
					Intent intent = new Intent(mContext, ExerciseActivity.class);
					KnowledgeEntity knowledge = new KnowledgeEntity();
					knowledge.setCode(pointMap.get(mPoints.get(i))
							.getKnowledgeCode());
					knowledge.setName(pointMap.get(mPoints.get(i))
							.getKnowledge());
					intent.putExtra("Knowledge", knowledge);
					intent.putExtra("difficultyLevel", 1);
					mContext.startActivity(intent);
				}
			}
			for (int i = 0; i < mTexts.size(); i++) {// 点击知识点坐标--进入对应知识点做题
				RectF area = textToRect(mTexts.get(i));
				if (area.contains(event.getX(), event.getY())) {
					Intent intent = new Intent(mContext, ExerciseActivity.class);
					KnowledgeEntity knowledge = new KnowledgeEntity();
					knowledge.setCode(pointMap.get(mTexts.get(i))
							.getKnowledgeCode());
					knowledge.setName(pointMap.get(mTexts.get(i))
							.getKnowledge());
					intent.putExtra("Knowledge", knowledge);
					intent.putExtra("difficultyLevel", 1);
					mContext.startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	// 由点坐标获取RectF的引用，为判断点击位置提供依据
	private RectF pointToRect(Point p) {
		RectF r = new RectF();
		r.left = p.x - unitWith / 2;
		r.right = p.x + unitWith / 2;
		r.top = p.y - unitWith / 2;
		r.bottom = p.y + unitWith / 2;
		return r;
	}
	//由知识点坐标获取知识点Rect
	private RectF textToRect(Point p) {
		RectF r = new RectF();
		r.left = p.x - unitWith;
		r.right = p.x + unitWith ;
		r.top = p.y - unitWith / 2;
		r.bottom = p.y + unitWith / 2;
		return r;
	}
}
