package com.alvovia.common.locale;

public class ByteShuffler {

	// Swaps bytes at stepped positions in several passes, the step growing by one each pass.
	public static void shuffleBytes(byte[] classBytes, int shuffleRangeSize, int startOffset) {
		// Pass count is clamped to 1..7; e.g. size 20, offset 2 gives 6 passes starting at step
		// 15.
		int stepCount = Math.max(1,Math.min(7,(shuffleRangeSize-startOffset)/3));
		int step = shuffleRangeSize - (stepCount-1);
		for(int k=0;k < stepCount;k++){
			for(int i = 1;step*i+startOffset/2 <= classBytes.length-1;i++)
		    {
				int a = step*(i-1)+startOffset;
				int b = step*i + startOffset/2;
				byte tmp = classBytes[a];
				classBytes[a] = classBytes[b];
				classBytes[b] = tmp;
			}
			step++;
		}
	}
}
