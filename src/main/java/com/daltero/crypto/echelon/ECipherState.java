/*
 * Reads per-index mode and run state from EchelonStateManager and prints them as a text block to
 * standard output. The three accessors only forward to the manager.
 */
package com.daltero.crypto.echelon;

public class ECipherState implements ECipherInterface {
	
	public final static void stateDisplay(String index){
		 
		StringBuffer message = new StringBuffer();
		
		message.append("-------------------------------------\n"); 
		message.append("BEGIN Echelon["+index+"]"+" state display...\n"); 
		message.append("\n");
		
		// modeState is queried again for each comparison; a code matching none of the four modes
		// prints no Mode line.
		if(modeState(index) == ECIPHER_MODE_APPROVAL)
			message.append("      Mode :  Approval Mode.\n");
		else if(modeState(index) == ECIPHER_MODE_GENERAL)
			message.append("      Mode :  General Mode.\n");
		else if(modeState(index) == ECIPHER_MODE_NONE)
			message.append("      Mode :  None Mode.\n");
		else if(modeState(index) == ECIPHER_MODE_OPERATION)
			message.append("      Mode :  Operation Mode.\n");

		// Likewise, a state other than START or STOP adds no State line.
		if(state(index) == ECIPHER_START)
			message.append("      Echelon State : Start.\n");
		else if(state(index) == ECIPHER_STOP)
			message.append("      Echelon State : Stop.\n");
		
		message.append("\n");
		message.append("END   Echelon state display.\n"); 
		message.append("-------------------------------------\n"); 

		System.out.println(message.toString());	
	}
	
	public final static int state(String index) {
		return EchelonStateManager.state(index);
	}
	
	public final static int modeState(String index) {
		return EchelonStateManager.modeState(index);
	}
	
	public final static String getVersion() {
		return EchelonStateManager.getVersion();
	}
	
}
