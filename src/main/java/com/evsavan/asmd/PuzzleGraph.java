/*
 * Runs puzzle mode. The stage number sets the board size. Each board is either random digits or a
 * preset table for the last stages. A player's path is scored by the direction of each step: up
 * adds, right subtracts, down multiplies and left divides. regenerateGraph resets the score and
 * wrong moves, builds the rows through regenerateScoreGraph, then postCreateGraph finds the best
 * score over complete paths, by exhaustive search or from sMaxScoreMap. A stage is won when the
 * path covers every cell and its score equals that best score, and wrong moves and zero cells
 * decide whether the attached ad view is shown.
 */
package com.evsavan.asmd;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;

/**
 * A puzzle play screen graph
 */
public class PuzzleGraph extends ASMDGraph {

	// the last round of the puzzle mode
	private static final int LAST_ROUND = 50;

	// the maximum possible score of each of the last rounds, keyed by the rounds remaining
	private static final SparseArray<Double> sMaxScoreMap = new SparseArray<Double>();
	static {
		// Keys run from 4 down to 0 and equal LAST_ROUND minus the stage, capped at 4, so stages
		// 46 to 50 read keys 4 to 0.
		sMaxScoreMap.put(4, 13702752.00);
		sMaxScoreMap.put(3, 13495896.00);
		sMaxScoreMap.put(2, 7638772.50);
		sMaxScoreMap.put(1, 389160.00);
		sMaxScoreMap.put(0, 694125.00);
	}

	// the preset graph of each of the last rounds, keyed by the rounds remaining
	private static final SparseArray<Integer[][]> sPathMap = new SparseArray<Integer[][]>();
	static {
		// Each entry is five rows of five digits, read row by row in regenerateScoreGraph with the
		// same key as sMaxScoreMap.
		sPathMap.put(4,new Integer[][]{ {1,6,9,6,7},{1,3,0,7,7},{1,4,8,6,7},{8,0,8,2,6},{4,3,7,6,2} });
		sPathMap.put(3,new Integer[][]{ {6,9,0,2,6},{8,0,0,6,0},{6,9,2,5,8},{6,2,4,3,9},{3,4,4,3,9} });
		sPathMap.put(2,new Integer[][]{ {4,1,2,8,1},{3,5,8,4,0},{7,7,3,9,6},{4,1,2,3,7},{5,8,7,1,2} });
		sPathMap.put(1,new Integer[][]{ {9,7,9,9,7},{5,7,2,0,3},{0,1,5,3,0},{9,7,4,7,8},{6,0,2,1,3} });
		sPathMap.put(0,new Integer[][]{ {3,0,4,9,4},{8,0,5,7,0},{2,5,7,2,8},{4,2,6,1,9},{3,4,0,6,5} });
	}

	// the maximum score that could be achieved regarding to the current graph
	private double mMaxPossibleScore = 0;
	// whether ads should be shown to the users
	private boolean mEligibleForAds = false;
	// the total wrong move a user have made on this stage.
	private int mWrongMove = 0;
	// the ad-view associated with this graph instance
	private AdView mAdView = null;

	PuzzleGraph(PlayScreenSurfaceView view) {
		super(view);
	}

	public boolean isEligibleForAds() {
		return mEligibleForAds;
	}

	public void setEligibleForAds(boolean eligibleForAds) {
		mEligibleForAds = eligibleForAds;
		// The null check lets eligibility be set before an ad view is attached;
		// setAssociatedAdView applies the stored flag later.
		if ( mAdView != null ) {
			if ( mEligibleForAds ) {
				mAdView.resume();
				mAdView.setVisibility(View.VISIBLE);
			} else {
				mAdView.pause();
				mAdView.setVisibility(View.GONE);
			}
		}
	}

	public int getWrongMove() {
		return mWrongMove;
	}

	public void setWrongMove(int wrongMove) {
		mWrongMove = wrongMove;
		// From the fifth wrong move of a stage on, the ad is shown whatever setEligibleForAds
		// decided.
		if ( mWrongMove >= 5 ) {
			mAdView.resume();
			mAdView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void saveState( SharedPreferences preferences ) {
		double[] scores = readScoreData();
		Integer[] path = readPathData().toArray(new Integer[0]);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt( "style", getStyle() );
		editor.putInt( "round", getRound() );
		editor.putInt( "wrongTry", getWrongTry() );
		editor.putInt( "graphDimenX", mGraphDimenX );
		editor.putInt( "graphDimenY", mGraphDimenY );
		
		for ( int i=0; i<scores.length; i++ ) {
			editor.putFloat( "score:" + Integer.toString(i), (float) scores[i]);
		}

		// need to remove stale path entries
		for ( int i=0; i<25; i++ ) {
			editor.remove( "path:" + Integer.toString(i) );
		}

		for ( int i=0; i<path.length; i++ ) {
			editor.putInt( "path:" + Integer.toString(i), path[i] );
		}

		editor.commit();
		

		SharedPreferences appSharedPref = PreferenceManager.getDefaultSharedPreferences( mView.getContext().getApplicationContext() );
		editor = appSharedPref.edit();
		// save the style to the default preference as well
		editor.putInt( "style", getStyle() );
		editor.commit(); 
	}

	@Override
	protected void setReminderText() {
		mReminderText = "MAXIMUM SCORE:  ";
		// Whole values print without decimals, so 12.0 shows as "12" and 2.5 as "2.50". Infinity
		// passes the floor test, so the isInfinite check sends it to the formatted branch instead
		// of the long cast.
		if ( mMaxPossibleScore == Math.floor( mMaxPossibleScore ) && !Double.isInfinite( mMaxPossibleScore ) )
			mReminderText += Long.toString( (long) mMaxPossibleScore );
		else
			mReminderText += String.format("%.2f", mMaxPossibleScore);
	}

	@Override
	protected void setRulesText() {
		mRulesText = "RULES: ↑+ →- ↓× ←÷. Get the maximum score to win!";
	}

	@Override
	protected void setStatHeaderRound() {
		mStatHeaderRound = "Stage";
	}

	@Override
	protected void setStatHeaderScore() {
		mStatHeaderScore = "Score";
	}

	@Override
	public void setRound(int round) {
		mRound = round;

		// Cumulative bounds are 5, 8, 11, 21, 25, 29, 39, 42, 45, 50. Stage 23 passes 5, 8, 11 and
		// 21, then falls in (21,25] at index 4 and gets a 4x3 board.
		int[] gap = { 5, 3, 3, 10, 4, 4, 10, 3, 3, 5 };
		int lowerB = 0, upperB = 0;

		for ( int i=0; i<gap.length; i++ ) {
			upperB += gap[i];
			// The last index is checked before the range test, so every stage not matched by an
			// earlier range, including 46 and over, gets 5x5.
			if ( i == gap.length-1 ) {
				mGraphDimenX = 5;
				mGraphDimenY = 5;
				break;
			} else if ( mRound > lowerB && mRound <= upperB ) {
				switch ( i ) {
					case 0: mGraphDimenX = 2; mGraphDimenY = 2; break;
					case 1: mGraphDimenX = 3; mGraphDimenY = 2; break;
					case 2: mGraphDimenX = 2; mGraphDimenY = 3; break;
					case 3: mGraphDimenX = 3; mGraphDimenY = 3; break;
					case 4: mGraphDimenX = 4; mGraphDimenY = 3; break;
					case 5: mGraphDimenX = 3; mGraphDimenY = 4; break;
					case 6: mGraphDimenX = 4; mGraphDimenY = 4; break;
					case 7: mGraphDimenX = 5; mGraphDimenY = 4; break;
					case 8: mGraphDimenX = 4; mGraphDimenY = 5; break;
					case 9: mGraphDimenX = 5; mGraphDimenY = 5; break;
					default: mGraphDimenX = 2; mGraphDimenY = 2; break;
				}
				break;
			} else {
				lowerB = upperB;
			}
		}
	}

	@Override
	protected ArrayList<ArrayList<Double>> regenerateScoreGraph() {
		ArrayList<ArrayList<Double>> scoreGraph = new ArrayList<ArrayList<Double>>();
		int numberOfZeros = 0;

		// just come up with a general graph for round 1 - 45
		if ( mGraphDimenX < 5 || mGraphDimenY < 5 ) {
			Random r = new Random();

			for ( int i=0; i<mGraphDimenY; i++ ) {
				ArrayList<Double> tmp = new ArrayList<Double>();
				for (int j=0; j < mGraphDimenX; j++) {
					int score = r.nextInt(10);
					tmp.add( Double.valueOf(score) );
					if ( score == 0 )
						numberOfZeros++;
				}
				scoreGraph.add(tmp);
			}
		} else { // now init the giant graph
			// lastFewRound [0-4]
			int lastFewRound = Math.min( LAST_ROUND - getRound(), 4);
			Integer[][] giantGraph = sPathMap.get(lastFewRound);
			for ( int i=0; i<5; i++ ) {
				ArrayList<Double> tmp = new ArrayList<Double>();
				for ( int j=0; j<5; j++ ) {
					int score = giantGraph[i][j];
					tmp.add( Double.valueOf(score) );
					if ( score == 0 )
						numberOfZeros++;
				}
				scoreGraph.add( tmp );
			}
		}

		// Handle ad display to our user, turn it on/off accordingly
		// no 0 in the graph
		if ( numberOfZeros <= 0 )
			setEligibleForAds(false);
		else {
			// At every 4th round, no ads
			if ( mRound % 4 == 0 )
				setEligibleForAds(false);
			else  {
				// small graphs with a 0, or larger graphs with more than one 0, get ads
				if ( mGraphDimenX <= 3 && mGraphDimenY <= 3 || ( mGraphDimenX > 3 || mGraphDimenY > 3 ) && numberOfZeros > 1 ) {
					// && binds tighter than ||. So a board up to 3x3 with one zero gets ads, while
					// 4x4 needs two or more zeros. For example, stage 7 on a 3x2 board with one
					// zero gets ads, but stage 8 does not.
					setEligibleForAds(true);
				} else
					setEligibleForAds(false);
			}
		}

		return scoreGraph;
	}

	@Override
	public void reStart() {
		// lets just go straight to the most fresh level again
		setRound(1);
		// setRound(1) runs first so the new board is 2x2.
		regenerateGraph();
	}

	@Override
	protected void reCalculateScore() {
		double score = 0;
		numberNode prevNode, nextNode;
		
		if ( mPath.size() > 0 ) {
			// The first node's digit is the starting value. Each later step is classed by which
			// neighbour of the previous node it is. For example, 3 then up to 4 then right to 2
			// gives 3+4-2 = 5.
			score = mPath.getFirst().mScore;
			ListIterator<numberNode> listIterator = mPath.listIterator();
			prevNode = listIterator.next();

			while ( listIterator.hasNext() ) {
				nextNode = listIterator.next();
				if ( nextNode.equals(prevNode.up) ) {
					score += nextNode.mScore;
				} else if ( nextNode.equals(prevNode.down) ) {
					score *= nextNode.mScore;
				} else if ( nextNode.equals(prevNode.left) ) {
					// A step left onto a zero leaves the score unchanged instead of dividing.
					if ( nextNode.mScore != 0 )
						score /= nextNode.mScore;
				} else if ( nextNode.equals(prevNode.right) ) {
					score -= nextNode.mScore;
				}
				prevNode = nextNode;
			}
		}

		setScore( score );
	}

	@Override
	protected boolean isReachingEnd() {
		boolean isReachingTheEnd = false;

		if ( mPath.size() > 0 ) {
			// The path ends when it covers every cell, or when each neighbour of its last node is
			// missing or already passed.
			if ( mPath.size() == mGraphDimenX*mGraphDimenY ) {
				isReachingTheEnd = true;
			} else {
				numberNode lastNode = mPath.getLast();
				if ( ( lastNode.up == null || lastNode.up != null && lastNode.up.mPassed )
					&& ( lastNode.down == null || lastNode.down != null && lastNode.down.mPassed )
					&& ( lastNode.left == null || lastNode.left != null && lastNode.left.mPassed )
					&& ( lastNode.right == null || lastNode.right != null && lastNode.right.mPassed ) ) {
					isReachingTheEnd = true;
				}
			}
		}

		return isReachingTheEnd;
	}

	@Override
	protected boolean isReachingMaxScore() {
		boolean isReachingMaxScore = false;

		// The score must equal the best score exactly, and only a path over all cells counts.
		if ( mPath.size() > 0 && mPath.size() == mGraphDimenX*mGraphDimenY && mMaxPossibleScore == getScore() ) {
			isReachingMaxScore = true;
		}

		return isReachingMaxScore;
	}

	@Override
	protected void postReachingMaxScore() {
		((PlayScreenSurfaceView)mView).stageWin( getRound() == LAST_ROUND );
	}

	@Override
	protected void wrongMove() {
		super.wrongMove();

		setWrongMove(getWrongMove()+1);
	}

	@Override
	protected void postCreateGraph() {
		// The best score is computed after the base class's post-creation step, and
		// setReminderText is then refreshed with it.
		super.postCreateGraph();

		calculateMaxPossibleScore();
	}

	public void setAssociatedAdView( AdView adView ) {
		mAdView = adView;
		// Applies the stored eligibility to the newly attached view.
		setEligibleForAds( mEligibleForAds );
	}

	public void goToNextStage() {
		// setRound must run before regenerateGraph, because it sets the dimensions the new board
		// is built with.
		setRound(getRound()+1);
		regenerateGraph();
	}

	private void regenerateGraph() {
		// The best score is reset to 0 before the search, so a value from the previous board
		// cannot carry over.
		mMaxPossibleScore = 0;
		setScore(0);
		setWrongMove(0);

		// reset the next level
		createGraph( regenerateScoreGraph() );
		postCreateGraph();
	}

	private void calculateMaxPossibleScore() {
		if ( mGraphDimenX < 5 || mGraphDimenY < 5 ) {
			// A breadth-first walk from mRoot collects every node reachable through
			// getChildNode(false), marking each visited so none is queued twice. Each collected
			// node then serves as a start for the exhaustive path search.
			LinkedList<numberNode> path = new LinkedList<numberNode>();
			path.add(mRoot);

			// breadth first visits all the node associated with this tree
			mQueue.clear();
			mQueue.add(mRoot);

			mRoot.visited = true;

			while ( !mQueue.isEmpty() ) {
				numberNode node = mQueue.remove();

				// add each non-visited child onto the queue with a closed path connected
				while ( true ) {
					numberNode child = node.getChildNode(false);
					if ( child == null )
						break;
					child.visited = true;
					path.add(child);
					mQueue.add(child);
				}
			}

			// Runs after the walk and before the search.
			clearNode();

			ListIterator<numberNode> listIterator = path.listIterator();
			while ( listIterator.hasNext() ) {
				LinkedList<numberNode> tempPath = new LinkedList<numberNode>();
				tempPath.add(listIterator.next());
				calculateMaxPossibleScore( tempPath, 0 );
			}
		} else {
			// 5x5 boards are not searched. Their best score comes from the table, using the same
			// key as the preset board.
			mMaxPossibleScore = sMaxScoreMap.get(Math.min(LAST_ROUND-getRound(), 4));
		}

		// Refreshes the reminder text with the best score just found.
		setReminderText();
	}

	/**
	 * start from each node, calcualte the score accordingly
	 * @param path the temporary path the user have taken
	 * @param score the score the user receives currently
	 */
	private void calculateMaxPossibleScore( LinkedList<numberNode> path, double score ) {
		
		// Depth-first search over simple paths. The best score is updated only when a path has
		// covered all mGraphDimenX*mGraphDimenY cells and beats the current value.
		if ( path.size() < mGraphDimenX*mGraphDimenY ) {
			// The caller passes 0, so at the one-node start the score becomes that node's digit.
			if ( path.size() == 1 )
				score = path.getFirst().mScore;
			
			numberNode curNode = path.getLast();
			
			if ( curNode.up != null && !path.contains(curNode.up) ) {	
				// Each branch appends a neighbour, recurses, then removes it and restores the
				// score, so the shared list and value are unchanged for the next direction.
				double oldScore = score;
				path.add(curNode.up);
				score += curNode.up.mScore;
				calculateMaxPossibleScore( path, score );
				path.removeLast();
				score = oldScore;
			}

			if ( curNode.right != null && !path.contains(curNode.right) ) {
				double oldScore = score;
				path.add(curNode.right);
				score -= curNode.right.mScore;
				calculateMaxPossibleScore( path, score );
				path.removeLast();
				score = oldScore;
			}

			if ( curNode.down != null && !path.contains(curNode.down) ) {
				double oldScore = score;
				path.add(curNode.down);
				score *= curNode.down.mScore;
				calculateMaxPossibleScore( path, score );
				path.removeLast();
				score = oldScore;
			}

			if ( curNode.left != null && !path.contains(curNode.left) ) {
				path.add(curNode.left);
				// The left branch passes the divided score straight into the call, so it needs no
				// restore. A zero digit skips the division, as reCalculateScore does.
				calculateMaxPossibleScore( path, (curNode.left.mScore != 0)? score/curNode.left.mScore: score);
				path.removeLast();
			}
		} else if ( score > mMaxPossibleScore ) {
			mMaxPossibleScore = score;
		}



	}
}
