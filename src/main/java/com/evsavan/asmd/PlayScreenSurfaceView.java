package com.evsavan.asmd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/*
 * A surface view for the play screen graph
 */
public class PlayScreenSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	// the UI thread for painting graph onscreen
	private PlayScreenUIThread mUIThread = null;
	// the actual play screen graph shape
	private ASMDGraph mGraph = null;
	private int mMode = 1;

	// a boolean flag indicating whether this surface view should respond to touch events
	// it is only disabled while the setting popup window is in place
	private boolean mEnabled = true;

	public PlayScreenSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Drawing the surface above the window with a transparent pixel format lets any pixel left
		// cleared show the views underneath.
		setZOrderOnTop(true);
		getHolder().addCallback( this );
		getHolder().setFormat(PixelFormat.TRANSPARENT);

		mUIThread = new PlayScreenUIThread( this );
	}

	public PlayScreenSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setZOrderOnTop(true);
		getHolder().addCallback( this );
		getHolder().setFormat(PixelFormat.TRANSPARENT);

		mUIThread = new PlayScreenUIThread( this );
	}

	public int getMode() {
		return mMode;
	}

	public void setMode( int mode ) {
		mMode = mode;
	}

	public ASMDGraph getGraph() {
		return mGraph;
	}

	public void setGraph( ASMDGraph graph ) {
		mGraph = graph;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Wipe the new surface to fully transparent before the drawing thread starts; CLEAR
		// ignores the colour given.
		Canvas c = getHolder().lockCanvas(null);
		c.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
		getHolder().unlockCanvasAndPost(c);

		// SurfaceView skips onDraw by default; without this, postInvalidate from the drawing
		// thread would never reach onDraw.
		setWillNotDraw( false );

		// A Thread can be started only once, so after surfaceDestroyed has joined it a fresh one
		// is needed when the surface returns.
		if ( mUIThread.getState() != Thread.State.NEW )
			mUIThread = new PlayScreenUIThread( this );

		mUIThread.setRunning(true);
		mUIThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {


	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// shut down the UI thread
		if (mUIThread != null) {
			boolean retry = true;
			mUIThread.setRunning(false);
			// Loop until join succeeds even if interrupted, so this returns only after the drawing
			// thread has stopped touching the surface.
			while (retry) {
				try {
					mUIThread.join();
					retry = false;
				} catch (InterruptedException e) {
					// keep trying to shut down the thread
				}
			}
		}
	}

	@SuppressLint("WrongCall")
	@Override
	public void onDraw(Canvas canvas) {
		// draw graph
		mGraph.onDraw( canvas );

		// draw the semi-transparent disable rect
		if ( !mEnabled ) {
			canvas.drawRect(mGraph.getBoardRectF(), mGraph.mDisbabledPaint );
		}
	}

	/**
	 * Mode 0 defaults to 4x4 and mode 1 to 2x2; a "dimension" extra such as "3x4" gives dimenX 3
	 * and dimenY 4. Any other mode keeps the current mGraph.
	 */
	public void createGraph(boolean isNewGame) {
		if( mMode == 0 ) {
			int dimenX = 4, dimenY = 4;
			Intent intent = ((FragmentActivity)getContext()).getIntent();
			if ( intent != null && intent.getAction() != Intent.ACTION_MAIN ) {
				String[] dimens = intent.getStringExtra("dimension").split( "x" );
				dimenX = Integer.parseInt( dimens[0] );
				dimenY = Integer.parseInt( dimens[1] );
			}
			mGraph = new SurvivalGraph( this, dimenX, dimenY );
		} else if ( mMode == 1 ) {
			mGraph = new PuzzleGraph( this );
			int dimenX = 2, dimenY = 2;
			Intent intent = ((FragmentActivity)getContext()).getIntent();
			if ( intent != null && intent.getAction() != Intent.ACTION_MAIN ) {
				String[] dimens = intent.getStringExtra("dimension").split( "x" );
				dimenX = Integer.parseInt( dimens[0] );
				dimenY = Integer.parseInt( dimens[1] );
			}
			
			// Puzzle dimensions are assigned after construction but before init, which builds the
			// graph from them.
			mGraph.mGraphDimenX = dimenX;
			mGraph.mGraphDimenY = dimenY;
		}
		
		mGraph.init(isNewGame);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isVaild = false;
		if ( mEnabled ) {
			// Same lock the drawing thread holds around postInvalidate, so a touch is handled
			// between frame requests.
			synchronized ( getHolder() ) {
				if ( mGraph.mSettingRectF.contains(ev.getX(), ev.getY() ) ) {
					PlayScreenActivity.PlayScreenFragment psfragment = (PlayScreenActivity.PlayScreenFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById( R.id.play_screen );
					if ( psfragment != null )
						psfragment.showSetting();
				} else if ( ev.getAction() == MotionEvent.ACTION_DOWN && mGraph.mRestartRectF.contains( ev.getX(), ev.getY() ) ) {
					// Restarting counts as a wrong move, and only once a path has begun. Only a touch
					// that starts on the icon restarts: a drag that crosses it keeps its path.
					if ( mGraph.mPath.size() > 0 ) {
						mGraph.wrongMove();
					}
				} else {
					isVaild = mGraph.onTouchEvent(ev);
				}
			}
		} else {
			// While the settings popup is up, a touch outside the board closes it; touches on the
			// board are ignored.
			if ( !mGraph.getBoardRectF().contains(ev.getX(), ev.getY() ) ) {
				PlayScreenActivity.PlayScreenFragment psfragment = (PlayScreenActivity.PlayScreenFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById( R.id.play_screen );
				if ( psfragment != null )
					psfragment.hideSetting(true);
			}
		}

		// True only when the graph itself handled a board touch.
		return isVaild;
	}

	/**
	 * Shows sub-setting 2 when the whole game is cleared, 1 for an ordinary stage win.
	 */
	public void stageWin(boolean isGameClear) {
		PlayScreenActivity.PlayScreenFragment psfragment = (PlayScreenActivity.PlayScreenFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById( R.id.play_screen );
		if ( psfragment != null )
			if ( isGameClear ) 
				psfragment.showSubSetting( 2 );
			else
				psfragment.showSubSetting( 1 );
	}

	/*
	 * The UI thread for painting onto the surface view
	 */
	class PlayScreenUIThread extends Thread {

		// the parent surface view
		private PlayScreenSurfaceView mView = null;
		// normally false until the surface is created
		private boolean mRunnging = false;
		// frame per second
		final static long FPS = 30;

		public PlayScreenUIThread(PlayScreenSurfaceView view) {
			mView = view;
		}

		// set this thread in a running state
		public void setRunning(boolean run) {
			mRunnging = run;
		}

		@Override
		public void run() {
			// Integer division gives 33 ms per tick. The measured span includes the 100 ms sleep,
			// so sleepTime is negative and the 10 ms branch runs, making each pass take at least
			// 110 ms.
			long ticksPS = 1000 / FPS, startTime, sleepTime;

			while ( mRunnging ) {
				Canvas canvas = null;
				startTime = System.currentTimeMillis();
				try {
					// The canvas is locked and posted without drawing; painting happens in onDraw
					// on the UI thread.
					canvas = mView.getHolder().lockCanvas( null );
					synchronized ( mView.getHolder() ) {
						PlayScreenSurfaceView.this.postInvalidate();
					}
				} finally {
					if ( canvas != null )
						mView.getHolder().unlockCanvasAndPost( canvas );
					
					try {
						sleep( 100 );
					} catch ( InterruptedException e ) {
						e.printStackTrace();
					}
				}

				sleepTime = ticksPS - ( System.currentTimeMillis() - startTime );

				try {
					if ( sleepTime > 0 )
						sleep( sleepTime );
					else
						sleep( 10 );
				} catch ( Exception e ) {}
			}
		}
	}

}
