/*
 * Runs the survival variant of the grid game. The grid is at most 6x6 and filled with random
 * digits. A path scores by adding tiles entered upward or rightward and subtracting those entered
 * downward or leftward, minus a move cost that grows every ten rounds. postReachingMaxScore
 * advances the round and clears the path. reStart returns to round 1 with score 0 and a fresh
 * grid. saveState writes round, wrong tries, dimensions, score entries and path values to
 * SharedPreferences.
 */
package com.evsavan.asmd;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;

public class SurvivalGraph extends ASMDGraph{
	private double mCostPerMove=1;
	SurvivalGraph(PlayScreenSurfaceView playScreen, int dimenX, int dimenY)
	{
		super(playScreen);
		// Requested sizes are capped at 6 per axis, so 8x4 becomes 6x4.
		dimenX=Math.min(dimenX, 6);
		dimenY=Math.min(dimenY, 6);
		mGraphDimenX=dimenX;
		mGraphDimenY=dimenY;
	}

	@Override
	public void saveState(SharedPreferences sharedPreferences)
	{
		double[] savedScore = readScoreData();
		Integer [] savedPath = readPathData().toArray(new Integer[0]);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clearing first removes keys from an earlier save, so a shorter score or path list leaves
		// no stale indexed entries behind.
		editor.clear();
		
		/*Save round*/editor.putInt("round", getRound());
		editor.putInt("wrongTry", getWrongTry());
		/*save map dimensions*/
		editor.putInt("graphDimenX", mGraphDimenX);
		editor.putInt("graphDimenY", mGraphDimenY);
		/*save score*/
		for (int i=0; i <savedScore.length; i++)
		{
			// Keys run "score:0", "score:1" and so on, and each double is narrowed to float
			// because SharedPreferences stores no doubles.
			editor.putFloat("score:"+Integer.toString(i), (float) savedScore[i]);
		}
		//save path
		for (int i=0; i <savedPath.length;i++)
		{
			editor.putInt("path:"+Integer.toString(i), savedPath[i]);
		}
		editor.commit();		
	}

	@Override
	protected void setReminderText() 
	{
		mReminderText="COST PER MOVE:  ";
		// Whole costs print without a decimal, so 3.0 shows as "3".
		if(mCostPerMove==Math.floor(mCostPerMove) && !Double.isInfinite(mCostPerMove))
			mReminderText=mReminderText+Long.toString((long)mCostPerMove);
		else
			mReminderText=mReminderText+Double.toString(mCostPerMove);
	}
	
	@Override
	protected void setRulesText(){
		mRulesText="RULES: Pick a tile to move. Move downward to subtract, updward to add, to left to subtract and to right to add. Last as many rounds as possible!";
	}
	
	@Override
	protected void setStatHeaderRound() {
		mStatHeaderRound = "Round";
		
	}
	
	@Override
	protected void setStatHeaderScore() {
		mStatHeaderScore = "Score";
		
	}
	 
	@Override
	public void setRound(int round)
	{
		mRound = round;
		setReminderText();
		// Integer division sets the cost: rounds 1 to 9 cost 1, rounds 10 to 19 cost 2, and round
		// 25 costs 3.
		if(((mRound/10)>=1))
			{
				mCostPerMove=(mRound/10)+1;
				setReminderText();
			}
		else
			{
				mCostPerMove=1;
				setReminderText();
			}
	}

	@Override
	protected ArrayList<ArrayList<Double>> regenerateScoreGraph() 
	{
		ArrayList<ArrayList<Double>> newGraph = new ArrayList<ArrayList<Double>>();		
		Random r = new Random();
		for (int i=0; i<mGraphDimenY;i++)
			{
				ArrayList<Double> tmp = new ArrayList<Double>();
				for (int j=0;j<mGraphDimenX;j++){
						// nextInt(10) yields 0 to 9 inclusive.
						tmp.add((double) r.nextInt(10));
						}
				newGraph.add(tmp);
			}
		return newGraph;
		
	}
	@Override
	public void reStart()
	{
		// The round is set first, so the move cost is back to 1 before the score is rebuilt.
		setRound(1);
		setScore(0);
		ArrayList<ArrayList<Double>> regeneratedGraph =  regenerateScoreGraph();
		createGraph(regeneratedGraph);
		postCreateGraph();
	}

	@Override
	protected void reCalculateScore() {
		double score=0;
		if (mPath.size()>0)
		{
			// The first tile counts as added with no move cost. A path of 5 then up to 3 at cost 1
			// gives 5+3-1=7.
			score=mPath.getFirst().mScore;
			ListIterator<numberNode> listIterator=mPath.listIterator();
			numberNode previousNode=listIterator.next();
			while(listIterator.hasNext())
			{
				numberNode nextNode=listIterator.next();
				if (nextNode.equals(previousNode.up))
					score=score+nextNode.mScore;
				else if (nextNode.equals(previousNode.down))
					score=score-nextNode.mScore;
				else if (nextNode.equals(previousNode.left))
					score=score-nextNode.mScore;
				else if (nextNode.equals(previousNode.right))
					score=score+nextNode.mScore;
				// The cost is charged once for each step after the first tile.
				score=score-mCostPerMove;
				previousNode=nextNode;
			}
		}
		setScore(score);						
	}

	@Override
	protected boolean isReachingEnd() {
		boolean isReachingTheEnd=false;
		if (mPath.size()>0)
		{
			numberNode lastNode=mPath.getLast();
			
			// The path is stuck when each neighbour is either absent at the grid edge or already
			// passed.
			if(	(lastNode.up==null||((lastNode.up!=null)&&lastNode.up.mPassed)) &&
				(lastNode.down==null||((lastNode.down!=null)&&lastNode.down.mPassed)) &&
				(lastNode.left==null||((lastNode.left!=null)&&lastNode.left.mPassed)) &&
				(lastNode.right==null||((lastNode.right!=null)&&lastNode.right.mPassed)) )
			{
				isReachingTheEnd=true;
			}
		}
		return isReachingTheEnd;
	}

	@Override
	protected void postReachingMaxScore() {
			setRound(getRound()+1);
			resetPath();
	}
	
}
