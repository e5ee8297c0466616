package com.telbenia.gisp.heatmap;

import java.util.HashMap;

/**
 * 원형의 투명 점(CircleDot)을 "baseDotSize_clickLevles" id로 보관한다.
 */
public class CircleDots extends HashMap<String, CircleDot>{

	private static final long serialVersionUID = -5718077444864622296L;

	/**
	 * The default dot is built once, up front, under its own id.
	 */
	public CircleDots() {
		CircleDot dot = new CircleDot();
		super.put(dot.getId(), dot);
	}

	public CircleDot getDot(String dotId) throws Exception {
		CircleDot dot = null;
		try {
			dot = super.get(dotId);
		}
		catch(Exception e){
			throw e;
		}
		return dot;
	}
	
	/**
	 * baseDotSize ,clickLevles를 인수로 받아서 해당하는 CircleDot 전달 
	 * 없을경우 생성 후 보관.
	 */
	public CircleDot getDot(int baseDotSize,int clickLevles) {
		CircleDot dot = null;
		try {
			dot = super.get(baseDotSize+"_"+clickLevles);
			if(dot == null) {
				//없으면 생성
				dot = new CircleDot(baseDotSize,clickLevles);
				super.put(dot.getId(), dot);
			}
		}
		catch(Exception e){
			//생성	
			dot = new CircleDot(baseDotSize,clickLevles);
			super.put(dot.getId(), dot);
		}

		return dot;
	}

}
