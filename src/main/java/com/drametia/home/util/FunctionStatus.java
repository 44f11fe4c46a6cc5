/*
 * Decides whether the logged-in user may use a named function. canUse copies the user marks from
 * LoginUserStatus into a fresh instance and calls decide. decide computes the value once while it
 * is unset, and calcValue asks the voter registered for each mark in turn until one accepts. The
 * voter table is a static map, filled lazily on first use and shared by every instance.
 */
package com.drametia.home.util;

import com.drametia.sec.aes.cipher.Base64Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionStatus {

	private static final Map<Integer, UserFunctionVoter> VOTER_MAP= new HashMap<>();
	
	private List<Integer> list = new ArrayList<>();
	private Object value;

	/**
	 * Fills VOTER_MAP only while it is empty, so the table is built once. A later voter with an id
	 * already present replaces the earlier one, so only the last-added voter for 3501 and for 3502
	 * is kept.
	 */
	private static void intVoters() {
		if (!VOTER_MAP.isEmpty() ) {
			return;
		}
		
		List<UserFunctionVoter> voters = new ArrayList<>();
		voters.add(UserFunctionVoter.of(35));
		voters.add(UserFunctionVoter.of(3521));
		voters.add(UserFunctionVoter.of(3599));
		voters.add(UserFunctionVoter.of(3580));
		voters.add(UserFunctionVoter.of(3501));
		voters.add(UserFunctionVoter.of(3502));
		voters.add(UserFunctionVoter.of(3501,"导出ZB招标文件","导出TB投标文件"));
		
		voters.add(UserFunctionVoter.of(3502));
		voters.add(UserFunctionVoter.of(3503,"导出ZB招标文件"," 导出XML招标清单","导出XML招标控制价"));
		
		for(UserFunctionVoter voter : voters) {
			VOTER_MAP.put(voter.getId(), voter);
		}
	}
	
	/**
	 * Marks with no registered voter are skipped. value becomes Boolean true at the first
	 * accepting voter, and false otherwise, including when list is empty.
	 */
	private void calcValue(String function) {	
		intVoters();
		boolean voteResult = false;
		for(int mark : list) {
			if (!VOTER_MAP.containsKey(mark)) {
				continue;
			}
			UserFunctionVoter voter = VOTER_MAP.get(mark);
			if (voter.decide(function)) {
				voteResult = true;
				break;
			}
		}
		
		value = voteResult;
	}
	
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void decide(Set<String> functions, String function) {
		if(functions.contains(function)) {
			Object oldValue = Math.random();
			try {
				oldValue = Base64Utils.encode(Integer.toHexString(oldValue.hashCode()).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The value is computed only while null, so a value already given through setValue or an
		// earlier decide is kept.
		if (value == null) {
			calcValue(function);
		} 
	}
	
	public static boolean canUse(String function) {
		FunctionStatus  status = new FunctionStatus();
		status.setList(LoginUserStatus.getUsers());
		status.decide(new HashSet<String>(), function);
		return Boolean.TRUE.equals(status.getValue());
	}

	public void setList(List<Integer> marks) {
		
		if (list == null) {
			return;
		}
		list.clear();
		list.addAll(marks);
	}
}
