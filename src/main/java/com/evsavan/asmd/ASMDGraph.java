/*
 * Runs a grid puzzle on a SurfaceView. A rectangular matrix of scores becomes a grid of linked
 * numberNode cells, sized from the display metrics, and the player traces a path by dragging
 * between neighbouring cells. init or writeScoreData builds the grid through createGraph, which
 * computes the layout and paints before it creates any node. onDraw then paints the board, stat
 * boxes, rules text, icons, cells and path arrows, while onTouchEvent grows or shrinks mPath.
 * Every breadth-first walk shares mQueue and the nodes' visited flags, so each walk must end with
 * clearNode.
 */
package com.evsavan.asmd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;

/**
 * Subclasses supply the score matrix, the header, reminder and rules texts, the scoring and the
 * saving. The base class keeps the grid, the path and every paint, and it calls the abstract text
 * setters during init before any grid exists.
 */
public abstract class ASMDGraph {
	protected SurfaceView mView = null;
	DisplayMetrics mDisplaymetrics = null;
	/**
	 * Nodes keep references to these Paint objects rather than copies, so a colour change made in
	 * resetPaintStyle recolours every node on the next draw.
	 */
	private Paint mNodeTextLightPaint = null;// paint for node text drawing with center alignment
	private Paint mNodeTextDarkPaint = null;// paint for node text drawing with center alignment
	private int mNodeTextSize = 0;// node text font size in pixels.
	private RectF mBoardRectF = null;
	public Paint mDisbabledPaint = null;
	private Paint mBoardRectFPaint = null;
	
	private RectF mStatHeaderRoundRectF = null;
	private RectF mStatHeaderScoreRectF = null;
	private Paint mStatHeaderTextPaint = null;
	protected String mStatHeaderRound = "";
	protected String mStatHeaderScore = "";
	private Rect mStatHeaderTextBound = null;
	private Paint mStatDetailTextPaint = null;
	private Rect mStatDetailTextBound = null;
	private Paint mReminderTextPaint = null;
	private Rect mReminderTextBound = null;
	protected TextPaint mRulesTextPaint = null;
	private Rect mRulesTextBound = null;
	protected StaticLayout mRulesTextLayout = null;
	private Paint mUnpassedNodeRectPaint = null;
	private Paint mPassedNodeRectPaint = null;
	private Paint mSelectedNodeRectPaint = null;

	private Bitmap mUpArrowBmp = null;
	private Bitmap mDownArrowBmp = null;
	private Bitmap mLeftArrowBmp = null;
	private Bitmap mRightArrowBmp = null;

	// setting icon variables
	protected Bitmap mSettingBmp = null;
	public RectF mSettingRectF = null;

	// restart icon variables
	protected Bitmap mRestartBmp = null;
	public RectF mRestartRectF = null;
	
	protected String mReminderText = "";
	protected String mRulesText = "";

	/**
	 * Style index passed to ASMDFactory.getColor together with a slot number for every colour used
	 * here; setStyle changes it and recolours the existing paints in place.
	 */
	private int mStyle = 1;
	/**
	 * Count of finished paths that fell short of the maximum score; wrongMove raises it.
	 */
	private int mWrongTry = 0;
	/**
	 * Top-left cell, position 0, where every traversal starts.
	 */
	protected numberNode mRoot = null;
	/**
	 * Shared breadth-first queue; clearNode leaves it empty, and findNode and onDraw rely on that.
	 */
	protected Queue<numberNode> mQueue = null;
	
	/**
	 * Column count (width of the first score row); mGraphDimenY is the row count. Both stay 0
	 * until the first grid is built, and init uses that to detect a first start.
	 */
	public int mGraphDimenX = 0;
	public int mGraphDimenY = 0;
	private float boardX = 0.0f;
	private float boardY = 0.0f;
	private float boardH = 0.0f;
	private float boardW = 0.0f;
	private float nodeRootX = 0.0f;
	private float nodeRootY = 0.0f;
	private float nodeLastX = 0.0f;
	private float nodeLastY = 0.0f;
	private float nodeW = 0.0f;
	private float nodeH = 0.0f;
	private float outerGapW = 0.0f;
	private float outerGapH = 0.0f;
	private float innerGapW = 0.0f;
	private float innerGapH = 0.0f;

	/**
	 * Starts at 1 and is reset to 1 by init while no grid exists yet.
	 */
	protected int mRound = 1;
	private double mScore = 0;
	private String mScoreText = "0";
	/**
	 * Cells of the current path in drag order; the last element is the path end. A cell is never
	 * listed twice, because a move only appends a neighbour that is not yet passed.
	 */
	protected LinkedList<numberNode> mPath = null;

	/**
	 * The view's context must be an Activity, since it is cast to one to read the display size.
	 * The metrics are captured once here, and every later resetMetric reuses this snapshot.
	 */
	ASMDGraph(SurfaceView v) {
		mView = v;
		mDisplaymetrics = new DisplayMetrics();
		((Activity) mView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(mDisplaymetrics);
	}

	public RectF getBoardRectF() {
		return mBoardRectF;
	}

	public void setBoardRectF(RectF boardRectF) {
		this.mBoardRectF = boardRectF;
	}

	public int getStyle() {
		return mStyle;
	}

	/**
	 * resetPaintStyle dereferences the paints that resetUIComponent creates, so this expects a
	 * grid to have been built already.
	 */
	public void setStyle(int mStyle) {
		this.mStyle = mStyle;
		resetPaintStyle();
	}

	public int getWrongTry() {
		return mWrongTry;
	}

	public void setWrongTry(int wrongTry) {
		this.mWrongTry = wrongTry;
	}

	public int getRound() {
		return mRound;
	}

	public void setRound(int round) {
		mRound = round;
	}

	public double getScore() {
		return mScore;
	}

	/**
	 * Whole values lose the decimal point and the rest keep two places: 12.0 shows as "12" and
	 * 0.456 as "0.46". String.format uses the default locale, so the separator can be a comma.
	 */
	public void setScore(double score) {
		mScore = score;
		if (mScore == Math.floor(mScore) && !Double.isInfinite(mScore)) {// whole number--->match round and get number without decimal point
			mScoreText = Long.toString((long) mScore);
		} else {// real number--->match 0.xy without%
			mScoreText = String.format("%.2f", mScore);
		}
	}

	abstract protected void setStatHeaderScore();

	/**
	 * These hooks return false in the base class, so a lifted finger never ends a path unless a
	 * subclass overrides them.
	 */
	protected boolean isReachingEnd() {
		return false;
	}

	protected boolean isReachingMaxScore() {
		return false;
	}

	protected void postReachingEnd() {
	}

	protected void postReachingMaxScore() {		
	}

	/**
	 * Counts the failed attempt, then clears the whole path and sets the score back to 0.
	 */
	protected void wrongMove() {
		setWrongTry(getWrongTry() + 1);
		resetPath();
	}

	/**
	 * Walks the grid breadth-first from the root and stores each score at its row-major position.
	 * With 3 columns, the cell at row 1, column 2 lands at index 5. It expects every visited flag
	 * to be clear on entry, and clearNode restores that at the end.
	 */
	public double[] readScoreData() {
		double[] scoreData = new double[mGraphDimenX * mGraphDimenY];

		mQueue.clear();
		mQueue.add(mRoot);
		scoreData[mRoot.mPosition] = mRoot.mScore;
		mRoot.visited = true;

		while (mQueue.isEmpty() == false) {
			numberNode node = mQueue.remove();

			while (true) {
				// getChildNode(false) returns one unvisited neighbour per call. Marking it visited
				// before the next call makes this loop yield at most four distinct neighbours and
				// then null.
				numberNode child = node.getChildNode(false);
				if (child == null) break;

				child.visited = true;
				scoreData[child.mPosition] = child.mScore;
				mQueue.add(child);
			}
		}

		clearNode();
		return scoreData;
	}

	/**
	 * Returns the path's cell positions in drag order, or an empty list when there is no path.
	 */
	public ArrayList<Integer> readPathData() {
		ArrayList<Integer> pathData = new ArrayList<Integer>(mPath.size());
		if (mPath.size() > 0) {
			ListIterator<numberNode> listIterator = mPath.listIterator();

			while (listIterator.hasNext()) {
				pathData.add(listIterator.next().mPosition);
			}
			return pathData;
		}

		return pathData;
	}

	/**
	 * Rebuilds the row-major matrix, reading exactly dimenX*dimenY values, so a shorter array
	 * throws. For example, 2x2 data [a,b,c,d] becomes the rows [a,b] and [c,d]. It then builds the
	 * grid the same way init does for a new game.
	 */
	public void writeScoreData(double[] scoreData, int dimenX, int dimenY) {
		ArrayList<ArrayList<Double>> scoreGraph = new ArrayList<ArrayList<Double>>();
		int count = 0;
		for (int i = 0; i < dimenY; i++) {
			ArrayList<Double> tmp = new ArrayList<Double>();
			for (int j = 0; j < dimenX; j++) {
				tmp.add(scoreData[count]);
				count++;
			}
			scoreGraph.add(tmp);
		}
		createGraph(scoreGraph);
		postCreateGraph();
	}

	/**
	 * Restores a saved path on the grid built just before. Each position is looked up, marked
	 * passed and appended, and only the last one is marked selected; the score is then recomputed.
	 * Every position must exist in the current grid. A null list restores nothing.
	 */
	public void writePathData(ArrayList<Integer> pathData) {
		if (pathData != null) {
			ListIterator<Integer> it = pathData.listIterator();
			while(it.hasNext()){
				numberNode curNode = findNode(it.next());
				mPath.add(curNode);					
				curNode.passed();
				if(it.hasNext() == false){
					curNode.selected();
				}
			}

			reCalculateScore();
		}
	}

	/**
	 * resetMetric must come first: it sets the node size, the gaps and the root origin, and it
	 * rebuilds the paints that the numberNode constructor captures. Positions are numbered row by
	 * row, and each row must hold at least as many scores as the first row.
	 */
	protected void createGraph(ArrayList<ArrayList<Double>> scoreGraph) {
		resetMetric(scoreGraph);

		ArrayList<ArrayList<numberNode>> nodeGraph = new ArrayList<ArrayList<numberNode>>();
		int pos = 0;
		for (int i = 0; i < scoreGraph.size(); ++i) {
			ArrayList<numberNode> nodeRow = new ArrayList<numberNode>();
			for (int j = 0; j < scoreGraph.get(0).size(); ++j) {
				nodeRow.add(new numberNode(pos, scoreGraph.get(i).get(j)));
				++pos;
			}
			nodeGraph.add(i, nodeRow);
		}

		// Fresh queue and path, so nodes and path state from an earlier grid are dropped.
		mQueue = null;
		mQueue = new LinkedList<numberNode>();

		mPath = null;
		mPath = new LinkedList<numberNode>();

		mRoot = nodeGraph.get(0).get(0);
		mRoot.setNodeCoordinate(nodeRootX, nodeRootY);

		for (int i = 0; i < nodeGraph.size(); ++i) {
			for (int j = 0; j < nodeGraph.get(0).size(); ++j) {
				numberNode childNode = nodeGraph.get(i).get(j);

				if (i != 0 || j != 0) {// the root node already has its coordinate
					// Each cell is offset by whole pitches (node plus gap) from the root. With
					// nodeRootX 79.8, nodeW 214 and a gap of 21.4, column 2 starts at 79.8 + 2 *
					// 235.4 = 550.6.
					childNode.setNodeCoordinate(nodeRootX + j * (nodeW + innerGapW), nodeRootY + i * (nodeH + innerGapH));
				}

				// Edge cells keep a null link on their outer sides; getChildNode and the move
				// handling treat null as "no neighbour there".
				if (i > 0 && nodeGraph.get(i - 1).get(j) != null) {// up neighbor node
					childNode.up = nodeGraph.get(i - 1).get(j);
				}
				if (i < nodeGraph.size() - 1 && nodeGraph.get(i + 1).get(j) != null) {// down neighbor node
					childNode.down = nodeGraph.get(i + 1).get(j);
				}
				if (j > 0 && nodeGraph.get(i).get(j - 1) != null) {// left neighbor node
					childNode.left = nodeGraph.get(i).get(j - 1);
				}
				if (j < nodeGraph.get(i).size() - 1 && nodeGraph.get(i).get(j + 1) != null) {// right neighbor node
					childNode.right = nodeGraph.get(i).get(j + 1);
				}

				// After the loop these hold the right and bottom edges of the bottom-right node.
				// onTouchEvent uses them as the outer bound of a valid touch-down or move.
				nodeLastX = childNode.mNodeRect.right;
				nodeLastY = childNode.mNodeRect.bottom;
			}
		}
	}

	protected void postCreateGraph(){};

	/**
	 * The texts are set before any grid is built, because resetUIComponent measures
	 * mStatHeaderRound and lays out mRulesText while it builds the grid. When isNewGame is false,
	 * no grid is built here; writeScoreData is the other path that builds one.
	 */
	public void init(boolean isNewGame) {
		if(mGraphDimenX == 0 || mGraphDimenY == 0){
			setRound(1);
		}
		
		setScore(0);
		setRulesText();
		setReminderText();
		setStatHeaderRound();
		setStatHeaderScore();
		
		if(isNewGame == true){
			ArrayList<ArrayList<Double>> scoreGraph = regenerateScoreGraph();
			createGraph(scoreGraph);
			postCreateGraph();
		}
	}
	
	abstract protected void setStatHeaderRound();
	abstract protected void setReminderText();
	abstract protected void setRulesText();
	abstract protected ArrayList<ArrayList<Double>> regenerateScoreGraph();

	/**
	 * Worked example for a 1080x1920 screen and a 4x4 grid: boardW = 1080, boardH ≈ 986.1, boardY
	 * ≈ 1920 - 986.1 - 240 = 693.9, outerGapW ≈ 79.8 and outerGapH ≈ 32.9. This gives innerGapW ≈
	 * 920.3 / 43 ≈ 21.4 and nodeW ≈ 214.
	 */
	private void resetMetric(ArrayList<ArrayList<Double>> scoreGraph) {
		mGraphDimenX = scoreGraph.get(0).size();
		mGraphDimenY = scoreGraph.size();
		// recalculate metric
		boardX = 0.0f;
		boardW = mDisplaymetrics.widthPixels - 2 * boardX;// board width: screen width - 2 * x
		boardH = mDisplaymetrics.widthPixels * 21.0f / 23.0f;// board height: 21:23 of screen width
		boardY = mDisplaymetrics.heightPixels - boardH - mDisplaymetrics.heightPixels / 8.0f;
		outerGapW = mDisplaymetrics.widthPixels * 0.073913045f;
		outerGapH = boardH / 30.0f;

		float ratio = 10.0f;// node size relative to inner gap
		// n cells of 10 gaps each, plus n-1 gaps between them, fill the span between the outer
		// gaps exactly, since 10n + (n-1) = (1+ratio)n - 1. Sizing by the larger dimension makes
		// the longer side fit, and the shorter side is centred below.
		innerGapW = (boardW - 2 * outerGapW) / ((1 + ratio) * Math.max(mGraphDimenX, mGraphDimenY) - 1);
		innerGapH = innerGapW;
		nodeW = innerGapW * ratio;
		nodeH = nodeW;

		nodeRootX = boardX + outerGapW;
		nodeRootY = boardY + outerGapH;
		// The block of n cells is n*(node+gap) - gap long. Adding one gap back and halving the
		// leftover centres the block on the board's shorter axis. A square grid keeps the
		// outer-gap origin on both axes.
		if (mGraphDimenX > mGraphDimenY) {
			nodeRootY = boardY + (boardH + innerGapH - mGraphDimenY * (nodeH + innerGapH)) / 2.0f;
		} else if (mGraphDimenX < mGraphDimenY) {
			nodeRootX = boardX + (boardW + innerGapW - mGraphDimenX * (nodeW + innerGapW)) / 2.0f;
		}

		mBoardRectF = new RectF(boardX, boardY, boardX + boardW, boardY + boardH);

		// Two equal boxes side by side near the top of the screen, separated by one inner gap;
		// each is a quarter of the board height tall.
		float statRoundX = boardX + outerGapW / 2.0f;
		float statRoundY = mDisplaymetrics.heightPixels / 30.0f;
		float statRoundW = (boardW - innerGapW) / 2.0f - statRoundX;
		float statRoundH = boardH / 4.0f;
		mStatHeaderRoundRectF = new RectF(statRoundX, statRoundY, statRoundX + statRoundW, statRoundY + statRoundH);

		float statScoreX = statRoundX + statRoundW + innerGapW;
		float statScoreY = statRoundY;
		float statScoreW = statRoundW;
		float statScoreH = statRoundH;
		mStatHeaderScoreRectF = new RectF(statScoreX, statScoreY, statScoreX + statScoreW, statScoreY + statScoreH);

		resetUIComponent();
	}

	/**
	 * The cell font size is picked from the larger dimension. A 3x5 grid gets the "five" size,
	 * because both bounds must hold for a smaller bucket.
	 */
	private void resetUIComponent() {
		/*-----------------------------------------------------------------------------digit font size settings----------------------------------------------------------------*/
		if (mGraphDimenX <= 2 && mGraphDimenY <= 2) {
			mNodeTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_node_score_font_size_two);
		} else if (mGraphDimenX <= 3 && mGraphDimenY <= 3) {
			mNodeTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_node_score_font_size_three);
		} else if (mGraphDimenX <= 4 && mGraphDimenY <= 4) {
			mNodeTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_node_score_font_size_four);
		} else {
			mNodeTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_node_score_font_size_five);
		}

		mNodeTextLightPaint = new Paint();
		mNodeTextLightPaint.setTextSize(mNodeTextSize);
		mNodeTextLightPaint.setTextAlign(Paint.Align.CENTER);
		mNodeTextLightPaint.setColor(ASMDFactory.getColor(mStyle, 7));
		Typeface tf = Typeface.create("&quot;Droid Sans&quot;", Typeface.BOLD);
		mNodeTextLightPaint.setTypeface(tf);

		// The copy keeps the size, centre alignment and typeface; only the colour differs.
		mNodeTextDarkPaint = new Paint(mNodeTextLightPaint);
		mNodeTextDarkPaint.setColor(ASMDFactory.getColor(mStyle, 4));

		int statHeaderTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_stat_header_font_size);
		mStatHeaderTextPaint = new Paint(mNodeTextLightPaint);
		mStatHeaderTextPaint.setColor(ASMDFactory.getColor(mStyle, 5));
		mStatHeaderTextPaint.setTextSize(statHeaderTextSize);
		mStatHeaderTextBound = new Rect();
		mStatHeaderTextPaint.getTextBounds(mStatHeaderRound, 0, mStatHeaderRound.length(), mStatHeaderTextBound);

		int statDetailTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_stat_detail_font_size);
		mStatDetailTextPaint = new Paint(mNodeTextLightPaint);
		mStatDetailTextPaint.setTextSize(statDetailTextSize);
		mStatDetailTextPaint.setColor(ASMDFactory.getColor(mStyle, 7));
		mStatDetailTextBound = new Rect();
		// Sample digits are measured only for their height, which places the rules text below the
		// round box.
		String tempScore = "1234567890";
		mStatDetailTextPaint.getTextBounds(tempScore, 0, tempScore.length(), mStatDetailTextBound);

		int reminderTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_reminder_text_font_size);
		mReminderTextPaint = new Paint(mNodeTextLightPaint);
		mReminderTextPaint.setTextAlign(Paint.Align.LEFT);
		mReminderTextPaint.setTextSize(reminderTextSize);
		mReminderTextPaint.setColor(Color.rgb(255, 125, 0));
		mReminderTextBound = new Rect();
		mReminderTextPaint.getTextBounds(tempScore, 0, tempScore.length(), mReminderTextBound);

		int rulesTextSize = mView.getResources().getDimensionPixelSize(R.dimen.ASMDGraph_rules_text_font_size);
		mRulesTextPaint = new TextPaint(mNodeTextDarkPaint);
		mRulesTextPaint.setColor(ASMDFactory.getColor(mStyle, 11));
		mRulesTextPaint.setTextAlign(Paint.Align.LEFT);
		mRulesTextPaint.setTextSize(rulesTextSize);
		mRulesTextBound = new Rect();
		mRulesTextPaint.getTextBounds(tempScore, 0, tempScore.length(), mRulesTextBound);

		/*---------------------------------------------------------------------------Paint drawable setting------------------------------------------------------------------*/

		mDisbabledPaint = new Paint();
		mDisbabledPaint.setColor(Color.WHITE);
		mDisbabledPaint.setAlpha(200);

		mBoardRectFPaint = new Paint();
		mBoardRectFPaint.setColor(ASMDFactory.getColor(mStyle, 0));

		mUnpassedNodeRectPaint = new Paint();
		mUnpassedNodeRectPaint.setColor(ASMDFactory.getColor(mStyle, 1));

		mPassedNodeRectPaint = new Paint();
		mPassedNodeRectPaint.setColor(ASMDFactory.getColor(mStyle, 2));

		mSelectedNodeRectPaint = new Paint();
		mSelectedNodeRectPaint.setColor(ASMDFactory.getColor(mStyle, 3));

		// The multiply colour zeroes each pixel's RGB and the add colour then sets it to white.
		// LightingColorFilter leaves alpha untouched, so the arrow keeps its shape and becomes
		// white.
		Paint arrowPaint = new Paint();
		ColorFilter arrowfilter = new LightingColorFilter(0xFF000000, 0xFFFFFFFF);// black to white
		arrowPaint.setColorFilter(arrowfilter);
		// Vertical arrows are about a fifth of a cell wide and a third of a cell tall, and
		// horizontal arrows swap those ratios. With nodeW 214 an up arrow is requested at 42x71.
		Bitmap arrowBmp = ASMDFactory.getBitmap(mView.getResources(), R.drawable.arrow_up, (int) (nodeW / 4.98f), (int) (nodeH / 3.0f));
		Bitmap tempBmp = Bitmap.createBitmap(arrowBmp.getWidth(), arrowBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(tempBmp);
		tempCanvas.drawBitmap(arrowBmp, 0.0f, 0.0f, arrowPaint);
		mUpArrowBmp = tempBmp;

		arrowBmp = ASMDFactory.getBitmap(mView.getResources(), R.drawable.arrow_down, (int) (nodeW / 4.98f), (int) (nodeH / 3.0f));
		tempBmp = Bitmap.createBitmap(arrowBmp.getWidth(), arrowBmp.getHeight(), Bitmap.Config.ARGB_8888);
		tempCanvas = new Canvas(tempBmp);
		tempCanvas.drawBitmap(arrowBmp, 0.0f, 0.0f, arrowPaint);
		mDownArrowBmp = tempBmp;

		arrowBmp = ASMDFactory.getBitmap(mView.getResources(), R.drawable.arrow_left, (int) (nodeW / 3.0f), (int) (nodeH / 4.98f));
		tempBmp = Bitmap.createBitmap(arrowBmp.getWidth(), arrowBmp.getHeight(), Bitmap.Config.ARGB_8888);
		tempCanvas = new Canvas(tempBmp);
		tempCanvas.drawBitmap(arrowBmp, 0.0f, 0.0f, arrowPaint);	
		mLeftArrowBmp = tempBmp;

		arrowBmp = ASMDFactory.getBitmap(mView.getResources(), R.drawable.arrow_right, (int) (nodeW / 3.0f), (int) (nodeH / 4.98f));
		tempBmp = Bitmap.createBitmap(arrowBmp.getWidth(), arrowBmp.getHeight(), Bitmap.Config.ARGB_8888);
		tempCanvas = new Canvas(tempBmp);
		tempCanvas.drawBitmap(arrowBmp, 0.0f, 0.0f, arrowPaint);
		mRightArrowBmp = tempBmp;

		// load setting icon
		Paint settingPaint = new Paint();
		// Same filter idea as the arrows, but the icon is tinted with style colour slot 10 instead
		// of white.
		ColorFilter settingfilter = new LightingColorFilter(0xFF000000, ASMDFactory.getColor(mStyle, 10));
		settingPaint.setColorFilter(settingfilter);
		mSettingBmp = ASMDFactory.getBitmap(mView.getResources(), R.drawable.ic_action_settings, (int) (boardW / 8.0f), (int) (boardW / 8.0f));
		tempBmp = Bitmap.createBitmap(mSettingBmp.getWidth(), mSettingBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas settingCanvas = new Canvas(tempBmp);
		settingCanvas.drawBitmap(mSettingBmp, 0.0f, 0.0f, settingPaint);
		mSettingBmp = tempBmp;
		// The icon is placed one eleventh of its width from the screen's right edge, with its
		// bottom one eleventh of its height above the board's top.
		mSettingRectF = new RectF(mDisplaymetrics.widthPixels - mSettingBmp.getWidth() * 12/11.0f, boardY - mSettingBmp.getHeight() * 12/11.0f, mDisplaymetrics.widthPixels - mSettingBmp.getWidth() * 12/11.0f + mSettingBmp.getWidth(), boardY - mSettingBmp.getHeight() * 12/11.0f + mSettingBmp.getHeight());

		// load restart icon
		Paint restartPaint = new Paint();
		ColorFilter restartfilter = new LightingColorFilter(0xFF000000, ASMDFactory.getColor(mStyle, 10));
		restartPaint.setColorFilter(restartfilter);
		mRestartBmp = ASMDFactory.getBitmap(mView.getResources(), R.drawable.ic_action_refresh, (int) (boardW / 8.0f), (int) (boardW / 8.0f));
		tempBmp = Bitmap.createBitmap(mRestartBmp.getWidth(), mRestartBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas restartCanvas = new Canvas(tempBmp);
		restartCanvas.drawBitmap(mRestartBmp, 0.0f, 0.0f, restartPaint);
		mRestartBmp = tempBmp;
		// This sits one more icon width to the left, leaving a gap of one eleventh of an icon
		// width between the restart and setting icons.
		mRestartRectF = new RectF(mDisplaymetrics.widthPixels - mRestartBmp.getWidth() * 24/11.0f, boardY - mRestartBmp.getHeight() * 12/11.0f, mDisplaymetrics.widthPixels - mRestartBmp.getWidth() * 24/11.0f + mRestartBmp.getWidth(), boardY - mRestartBmp.getHeight() * 12/11.0f + mRestartBmp.getHeight());
	
		// Wraps mRulesText to the width spanning both stat boxes. The layout holds the text it was
		// given here, so assigning a new mRulesText later does not change what is drawn until this
		// is rebuilt.
		mRulesTextLayout = new StaticLayout(mRulesText, mRulesTextPaint, (int)(mStatHeaderScoreRectF.right - mStatHeaderRoundRectF.left), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		
		// This sets the final colours and overrides several set above; for example, the reminder
		// paint ends up with style slot 8 rather than the orange.
		resetPaintStyle();
	}

	/**
	 * Changes colours on the existing Paint objects, so nodes that hold them update without being
	 * touched. The icons are redrawn through a filter that discards their RGB, so tinting an
	 * already tinted icon yields exactly the new colour.
	 */
	private void resetPaintStyle(){
		mNodeTextLightPaint.setColor(ASMDFactory.getColor(mStyle, 7));
		mNodeTextDarkPaint.setColor(ASMDFactory.getColor(mStyle, 4));
		mStatHeaderTextPaint.setColor(ASMDFactory.getColor(mStyle, 5));
		mStatDetailTextPaint.setColor(ASMDFactory.getColor(mStyle, 7));
		mReminderTextPaint.setColor(ASMDFactory.getColor(mStyle, 8));
		mRulesTextPaint.setColor(ASMDFactory.getColor(mStyle, 4));
		mDisbabledPaint.setColor(ASMDFactory.getColor(mStyle, 9));
		mBoardRectFPaint.setColor(ASMDFactory.getColor(mStyle, 0));
		mUnpassedNodeRectPaint.setColor(ASMDFactory.getColor(mStyle, 1));
		mPassedNodeRectPaint.setColor(ASMDFactory.getColor(mStyle, 2));
		mSelectedNodeRectPaint.setColor(ASMDFactory.getColor(mStyle, 3));
		mRulesTextPaint.setColor(ASMDFactory.getColor(mStyle, 11));
		
		if(mSettingBmp != null){
			Paint settingPaint = new Paint();
			ColorFilter settingfilter = new LightingColorFilter(0xFF000000, ASMDFactory.getColor(mStyle, 10));
			settingPaint.setColorFilter(settingfilter);

			Bitmap tempBmp = Bitmap.createBitmap(mSettingBmp.getWidth(), mSettingBmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(tempBmp);
			tempCanvas.drawBitmap(mSettingBmp, 0.0f, 0.0f, settingPaint);
			mSettingBmp = tempBmp;
		}
		if(mRestartBmp != null){
			Paint settingPaint = new Paint();
			ColorFilter settingfilter = new LightingColorFilter(0xFF000000, ASMDFactory.getColor(mStyle, 10));
			settingPaint.setColorFilter(settingfilter);

			Bitmap tempBmp = Bitmap.createBitmap(mRestartBmp.getWidth(), mRestartBmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(tempBmp);
			tempCanvas.drawBitmap(mRestartBmp, 0.0f, 0.0f, settingPaint);
			mRestartBmp = tempBmp;
		}
	}
	
	/**
	 * Reverses a walk: getChildNode(true) returns visited neighbours, and each one is cleared
	 * before the next call, so every reachable node ends unvisited and the queue ends empty. The
	 * root is cleared first, so no neighbour queues it again.
	 */
	protected void clearNode() {
		mQueue.clear();
		mQueue.add(mRoot);
		mRoot.visited = false;

		while (mQueue.isEmpty() == false) {
			numberNode node = mQueue.remove();

			while (true) {
				numberNode child = node.getChildNode(true);
				if (child == null) break;

				child.visited = false;
				mQueue.add(child);
			}
		}
	}
	
	/**
	 * Returns the node whose position equals key, or null when none matches (for example -1). The
	 * root is matched without a walk. Otherwise the walk stops once the key is found, and
	 * clearNode then empties the nodes still queued and resets the flags.
	 */
	protected numberNode findNode(int key) {
		numberNode targerNode = null;

		if (mRoot.mPosition == key) {
			targerNode = mRoot;
		} else {			
			mQueue.add(mRoot);
			mRoot.visited = true;

			while (mQueue.isEmpty() == false) {
				numberNode node = mQueue.remove();

				while (true) {
					numberNode child = node.getChildNode(false);
					if (child == null) break;

					if (child.mPosition == key) {
						targerNode = child;
						break;
					} else {
						child.visited = true;
						mQueue.add(child);
					}
				}
				
				if(targerNode != null){
					break;
				}
			}

			clearNode();
		}

		return targerNode;
	}

	/**
	 * Every path node, including the selected end, goes back to the unpassed look before the list
	 * is emptied. The score is zeroed only when there was a path.
	 */
	protected void resetPath() {
		if (mPath.size() > 0) {
			ListIterator<numberNode> listIterator = mPath.listIterator();			
			while (listIterator.hasNext()) {
				numberNode nextNode = listIterator.next();
				nextNode.unpassed();				
				listIterator.remove();
			}
			setScore(0);
		}
	}

	abstract protected void reCalculateScore();

	/**
	 * Order matters: background and board first, cells over the board, and path arrows last so
	 * they lie over the cells.
	 */
	@SuppressLint("WrongCall")
	public void onDraw(Canvas canvas) {
		canvas.drawColor(ASMDFactory.getColor(mStyle, 6));
		canvas.drawRect(mBoardRectF, mBoardRectFPaint);
		
		canvas.save();
		// The rules text starts just below the round box, offset by 7/6 of the sample digit
		// height.
		canvas.translate(mStatHeaderRoundRectF.left, mStatHeaderRoundRectF.bottom + mRulesTextBound.height()*7/6.0f);
		mRulesTextLayout.draw(canvas);
		canvas.restore();
		
		// Breadth-first drawing reaches every cell linked to the root; clearNode afterwards leaves
		// the flags ready for the next traversal.
		mQueue.add(mRoot);
		mRoot.onDraw(canvas);
		mRoot.visited = true;

		while (mQueue.isEmpty() == false) {
			numberNode node = mQueue.remove();

			while (true) {
				numberNode child = node.getChildNode(false);
				if (child == null) break;

				child.visited = true;
				child.onDraw(canvas);
				mQueue.add(child);
			}
		}

		clearNode();
		
		if(mSettingBmp != null){
			canvas.drawBitmap(mSettingBmp, null, mSettingRectF, null);
		}
		if(mRestartBmp != null){
			canvas.drawBitmap(mRestartBmp, null, mRestartRectF, null);
		}
		
		drawStatistics(canvas);
		drawPath(canvas);
	}

	/**
	 * The texts use centre alignment, so x is the box centre. Header baselines sit one text height
	 * plus a tenth of the box height below the top, and value baselines a tenth above the bottom.
	 * Both boxes share top and height, so the round box's values serve the score box too.
	 */
	private void drawStatistics(Canvas canvas) {
		canvas.drawRoundRect(mStatHeaderRoundRectF, 7.0f, 7.0f, mBoardRectFPaint);// draw round
		canvas.drawRoundRect(mStatHeaderScoreRectF, 7.0f, 7.0f, mBoardRectFPaint);// draw Score
		canvas.drawText(mStatHeaderRound, mStatHeaderRoundRectF.left + mStatHeaderRoundRectF.width() / 2.0f, mStatHeaderRoundRectF.top + mStatHeaderTextBound.height() + mStatHeaderRoundRectF.height() / 10.0f, mStatHeaderTextPaint);//draw round header
		canvas.drawText(Integer.toString(mRound), mStatHeaderRoundRectF.left + mStatHeaderRoundRectF.width() / 2.0f, mStatHeaderRoundRectF.top + mStatHeaderRoundRectF.height() - mStatHeaderRoundRectF.height() / 10.0f, mStatDetailTextPaint);//draw round detail
		canvas.drawText(mStatHeaderScore, mStatHeaderScoreRectF.left + mStatHeaderScoreRectF.width() / 2.0f, mStatHeaderRoundRectF.top + mStatHeaderTextBound.height() + mStatHeaderRoundRectF.height() / 10.0f, mStatHeaderTextPaint);//draw score header
		canvas.drawText(mScoreText, mStatHeaderScoreRectF.left + mStatHeaderScoreRectF.width() / 2.0f, mStatHeaderRoundRectF.top + mStatHeaderRoundRectF.height() - mStatHeaderRoundRectF.height() / 10.0f, mStatDetailTextPaint);//draw score detail
		// Left-aligned just above the board's top edge, inset by one fiftieth of the board size.
		canvas.drawText(mReminderText, boardX + boardW * 1.0f / 50.0f, boardY - boardH * 1.0f / 50.0f, mReminderTextPaint);// draw reminder message
	}

	/**
	 * Each consecutive pair gets one arrow centred in the gap between the two cells. For UP, the
	 * upper cell's top plus (2*nodeH + gap)/2 is the middle of that gap, and half the arrow height
	 * is taken off. Pairs that are not neighbours draw nothing.
	 */
	private void drawPath(Canvas canvas) {
		if (mPath.size() > 0) {
			/* Loop over all elements in list */
			ListIterator<numberNode> listIterator = mPath.listIterator();
			numberNode prevNode = listIterator.next();
			
			while (listIterator.hasNext()) {
				numberNode nextNode = listIterator.next();
				if (nextNode.equals(prevNode.up)) {
					canvas.drawBitmap(mUpArrowBmp, nextNode.mNodeRect.left + (nodeW - mUpArrowBmp.getWidth()) / 2.0f, nextNode.mNodeRect.top + (nodeH * 2 + innerGapH - mUpArrowBmp.getHeight()) / 2.0f, null);
				} else if (nextNode.equals(prevNode.down)) {
					// DOWN and RIGHT measure from the previous cell, because here the previous
					// cell is the upper or left one of the pair.
					canvas.drawBitmap(mDownArrowBmp, nextNode.mNodeRect.left + (nodeW - mDownArrowBmp.getWidth()) / 2.0f, prevNode.mNodeRect.top + (nodeH * 2 + innerGapH - mDownArrowBmp.getHeight()) / 2.0f, null);
				} else if (nextNode.equals(prevNode.left)) {
					canvas.drawBitmap(mLeftArrowBmp, nextNode.mNodeRect.left + (nodeW * 2 + innerGapW - mLeftArrowBmp.getWidth()) / 2.0f, nextNode.mNodeRect.top + (nodeH - mLeftArrowBmp.getHeight()) / 2.0f, null);
				} else if (nextNode.equals(prevNode.right)) {
					canvas.drawBitmap(mRightArrowBmp, prevNode.mNodeRect.left + (nodeW * 2 + innerGapW - mRightArrowBmp.getWidth()) / 2.0f, nextNode.mNodeRect.top + (nodeH - mRightArrowBmp.getHeight()) / 2.0f, null);
				}
				
				prevNode = nextNode;			
			}
		}
	}

	/**
	 * Counts how many cell pitches fit before the touch. With nodeRootY 700, a pitch of 235.4 and
	 * y = 1000, dy runs 300, 64.6, -170.8, which gives row 1. A touch in the gap after a cell
	 * counts as that cell.
	 */
	private int getKey(float x, float y) {
		int keyY = -1;
		for (float dy = y - nodeRootY; dy > 0; dy -= nodeH + innerGapH) {
			keyY++;
		}
		// row * columns + column matches the row-major positions given in createGraph.
		keyY *= mGraphDimenX;

		int keyX = -1;
		for (float dx = x - nodeRootX; dx > 0; dx -= nodeW + innerGapW) {
			keyX++;
		}

		return keyY + keyX;
	}

	enum MoveDirection {
		STAY, UP, DOWN, LEFT, RIGHT
	};

	/**
	 * Only a one-step key change counts as a move, so fast drags that skip cells give STAY and are
	 * ignored. A key one off across a row boundary is reported as LEFT or RIGHT, but the edge cell
	 * has no neighbour on that side, so the move has no effect.
	 */
	private MoveDirection getDirection(int oriKey, int newKey) {
		MoveDirection direction = MoveDirection.STAY;

		if (newKey == oriKey - mGraphDimenX) {
			direction = MoveDirection.UP;
		} else if (newKey == oriKey + mGraphDimenX) {
			direction = MoveDirection.DOWN;
		} else if (newKey == oriKey - 1) {
			direction = MoveDirection.LEFT;
		} else if (newKey == oriKey + 1) {
			direction = MoveDirection.RIGHT;
		}

		return direction;
	}

	/**
	 * Returns true only for an accepted touch-down or an in-bounds drag; a lifted finger always
	 * returns false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean isValid = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float downX = event.getX();
				float downY = event.getY();

				if (downX > nodeRootX && downY > nodeRootY && downX < nodeLastX && downY < nodeLastY) {// validate
					int key = getKey(downX, downY);
					// With a path in place, only touching its end resumes the drag. passed() is
					// needed there because selected() had cleared mPassed. A touch-down elsewhere
					// is ignored.
					if (mPath.size() > 0) {
						if (key == mPath.getLast().mPosition) {// restart
							mPath.getLast().passed();
							isValid = true;
						}
					} else {
						numberNode node = findNode(key);
						if (node != null) {
							node.passed();
							mPath.add(node);

							reCalculateScore();
							
							isValid = true;
						}
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// Relies on mPath holding at least one node, since its last element is read as the
				// origin of the move.
				if (event.getHistorySize() > 0) {
					float moveX = event.getX();
					float moveY = event.getY();
					if (moveX > nodeRootX && moveY > nodeRootY && moveX < nodeLastX && moveY < nodeLastY) {// validate
						int oriKey = mPath.getLast().mPosition;
						int newKey = getKey(moveX, moveY);
						MoveDirection direction = getDirection(oriKey, newKey);
						numberNode lastNode = mPath.getLast();

						switch (direction) {
							case UP:
								if (lastNode.up != null) {
									// An unpassed neighbour extends the path. A passed neighbour
									// is accepted only when it is the second-to-last cell, and
									// then the end is removed, so the path can back up but never
									// cross itself.
									if (lastNode.up.mPassed == false) {									
										lastNode.up.passed();
										mPath.add(lastNode.up);
									} else if (lastNode.up.mPassed == true) {
										if (mPath.size() >= 2) {
											if (lastNode.up == mPath.get(mPath.size() - 2)) {
												lastNode.unpassed();
												mPath.removeLast();
											}
										}
									}
								}

								break;
							case DOWN:
								if (lastNode.down != null) {
									if (lastNode.down.mPassed == false) {
										lastNode.down.passed();
										mPath.add(lastNode.down);
									} else if (lastNode.down.mPassed == true) {
										if (mPath.size() >= 2) {
											if (lastNode.down == mPath.get(mPath.size() - 2)) {
												lastNode.unpassed();
												mPath.removeLast();
											}
										}
									}
								}

								break;
							case LEFT:
								if (lastNode.left != null) {
									if (lastNode.left.mPassed == false) {
										lastNode.left.passed();
										mPath.add(lastNode.left);
									} else if (lastNode.left.mPassed == true) {
										if (mPath.size() >= 2) {
											if (lastNode.left == mPath.get(mPath.size() - 2)) {
												lastNode.unpassed();
												mPath.removeLast();
											}
										}
									}
								}

								break;
							case RIGHT:
								if (lastNode.right != null) {
									if (lastNode.right.mPassed == false) {
										lastNode.right.passed();
										mPath.add(lastNode.right);
									} else if (lastNode.right.mPassed == true) {
										if (mPath.size() >= 2) {
											if (lastNode.right == mPath.get(mPath.size() - 2)) {
												lastNode.unpassed();
												mPath.removeLast();
											}
										}
									}
								}

								break;
							default:
								break;
						}

						// Runs for every in-bounds drag, including STAY, so the score always
						// matches mPath.
						reCalculateScore();
						
						isValid = true;
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				/*--------------------select node for graph--------------------------*/
				mPath.getLast().selected();

				// The end checks run only after the path end is marked selected. A path below the
				// maximum counts as a wrong try and is cleared, and postReachingEnd runs in both
				// cases.
				if (isReachingEnd()) {
					if (isReachingMaxScore()) {
						postReachingMaxScore();
					} else {
						wrongMove();
					}
					
					postReachingEnd();
				}

				break;
		}

		return isValid;
	}

	abstract public void saveState(SharedPreferences prefs);

	abstract public void reStart();
	
	/**
	 * An inner class, so it reads the outer paints and nodeW/nodeH; instances must be created
	 * after resetUIComponent has built the paints.
	 */
	class numberNode {
		int mPosition = 0;
		double mScore = 0;
		RectF mNodeRect = null;
		Paint mNodeRectPaint = null;
		String mTextDisplay = "";
		Rect mTextBound = null;
		Paint mTextPaint = null;
		float nodeX = 0.0f;
		float nodeY = 0.0f;
		boolean mPassed = false;
		boolean mSelected = false;
		boolean mScoreSet = false;
		float mSetScoreSpeed = 2;
		/**
		 * True only during a traversal; clearNode resets it so the next walk can use
		 * getChildNode(false).
		 */
		boolean visited = false;

		numberNode up = null;
		numberNode down = null;
		numberNode left = null;
		numberNode right = null;

		numberNode(int pos, double score) {
			mPosition = pos;
			mNodeRectPaint = mUnpassedNodeRectPaint;
			mTextPaint = mNodeTextDarkPaint;
			setScore(score);
		}

		/**
		 * The pop margin is one fiftieth of the cell width: 214 px gives 4.28 px on each side.
		 */
		void setNodeCoordinate(float x, float y) {
			mNodeRect = new RectF(x, y, x + nodeW, y + nodeH);
			mSetScoreSpeed = mNodeRect.width() / 50.0f;
		}

		/**
		 * Neighbours are tried in the order up, down, left, right, and the first one whose flag
		 * equals getVisited is returned.
		 */
		numberNode getChildNode(boolean getVisited) {
			numberNode node = null;

			if (up != null && up.visited == getVisited) {
				node = up;
			} else if (down != null && down.visited == getVisited) {
				node = down;
			} else if (left != null && left.visited == getVisited) {
				node = left;
			} else if (right != null && right.visited == getVisited) {
				node = right;
			}

			return node;
		}

		/**
		 * Whole values print without a decimal point, and others use Double.toString, so 2.5 shows
		 * as "2.5". The bounds measured here centre the text vertically. mScoreSet makes the next
		 * draw enlarged.
		 */
		void setScore(double score) {
			mScore = score;
			mTextBound = new Rect();

			String text = "";
			if (mScore == Math.floor(mScore) && !Double.isInfinite(mScore)) {
				text = Long.toString((long) mScore);
			} else {
				text = Double.toString(mScore);
			}
			if (text.isEmpty() == false) {
				mTextDisplay = text;
				mTextPaint.getTextBounds(text, 0, text.length(), mTextBound);
			}
			mScoreSet = true;
		}

		void unpassed() {
			mTextPaint = mNodeTextDarkPaint;
			mNodeRectPaint = mUnpassedNodeRectPaint;
			mPassed = false;
			mSelected = false;
		}

		void passed() {
			mTextPaint = mNodeTextLightPaint;
			mNodeRectPaint = mPassedNodeRectPaint;
			mPassed = true;
			mSelected = false;
		}

		/**
		 * Marks the path end. It clears mPassed, so a later touch-down on it must call passed()
		 * before the drag can continue.
		 */
		void selected() {
			mTextPaint = mNodeTextDarkPaint;
			mNodeRectPaint = mSelectedNodeRectPaint;
			mPassed = false;
			mSelected = true;
		}

		/**
		 * After a score change, the cell is drawn once grown by mSetScoreSpeed on each side, then
		 * the rect is restored and the flag cleared. A 214 px cell is drawn 222.56 px wide for one
		 * frame. The text baseline is the cell centre plus half the text height.
		 */
		void onDraw(Canvas canvas) {
			if (mScoreSet) {
				mNodeRect.set(mNodeRect.left - mSetScoreSpeed, mNodeRect.top - mSetScoreSpeed, mNodeRect.right + mSetScoreSpeed, mNodeRect.bottom + mSetScoreSpeed);
				canvas.drawRoundRect(mNodeRect, 10, 10, mNodeRectPaint);
				mNodeRect.set(mNodeRect.left + mSetScoreSpeed, mNodeRect.top + mSetScoreSpeed, mNodeRect.right - mSetScoreSpeed, mNodeRect.bottom - mSetScoreSpeed);
				mScoreSet = false;
			} else {
				canvas.drawRoundRect(mNodeRect, 10, 10, mNodeRectPaint);
			}

			canvas.drawText(mTextDisplay, mNodeRect.left + nodeW / 2.0f, mNodeRect.top + nodeH / 2.0f + (mTextBound.bottom - mTextBound.top) / 2.0f, mTextPaint);
		}
	}
}
