/*
 * Checks how FunctionStatus decides whether a function name may be used under the current marks,
 * and how a single UserFunctionVoter answers. The static canUse reads the marks that Host.marks
 * sets in shared state. The decide method of an instance is expected to leave alone a value that
 * was set beforehand. Every test restores the trial login afterwards.
 */
package com.drametia.home.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.Host;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FunctionStatusTest {

	@AfterEach
	void freeMember() {
		Host.trialLogin();
	}

	@Test
	void aFunctionIsAllowedWhenOneMarkHasAVoterThatAllowsIt() {
		Host.marks();
		// With no marks, or only 9999, no voter allows the function, so it is refused.
		assertFalse(FunctionStatus.canUse("打印"));
		Host.marks(9999);
		assertFalse(FunctionStatus.canUse("打印"));
		Host.marks(3501);
		assertTrue(FunctionStatus.canUse("打印"));
		// the second voter for 3501 replaces the first one
		assertFalse(FunctionStatus.canUse("导出ZB招标文件"));
		assertFalse(FunctionStatus.canUse("导出TB投标文件"));
		Host.marks(3501, 35);
		// Adding 35 brings a voter that allows 导出ZB招标文件, and one allowing mark is enough even
		// though 3501 alone refuses it.
		assertTrue(FunctionStatus.canUse("导出ZB招标文件"));
		Host.marks(3503);
		// Under 3503 the two exports differ: the XML one is refused while 导出TB投标文件 is allowed.
		assertFalse(FunctionStatus.canUse("导出XML招标控制价"));
		assertTrue(FunctionStatus.canUse("导出TB投标文件"));
	}

	@Test
	void aValueAlreadySetIsKept() {
		FunctionStatus status = new FunctionStatus();
		status.setList(List.of());
		status.setValue(Boolean.TRUE);
		// With an empty voter list the TRUE set beforehand is expected to remain as the value.
		status.decide(new HashSet<String>(), "打印");
		assertEquals(Boolean.TRUE, status.getValue());
	}

	@Test
	void voterRefusesItsListedFunctionsAndGivesItsDefaultToOthers() {
		// A voter for 35 that lists 导出pdf refuses that name and gives its default vote to every
		// other name. The default is true until setDefVote(false).
		UserFunctionVoter voter = UserFunctionVoter.of(35, "导出pdf");
		assertFalse(voter.decide("导出pdf"));
		assertTrue(voter.decide("打印"));
		// A null list is expected to keep the previous one, since 导出pdf is still refused
		// afterwards.
		voter.setDisableFunctions(null);
		assertFalse(voter.decide("导出pdf"));
		Set<String> functions = new HashSet<String>(Set.of("打印"));
		voter.setDisableFunctions(functions);
		// The set is cleared after it was handed over, yet 打印 is still refused. The voter is
		// expected not to see the clearing.
		functions.clear();
		assertTrue(voter.decide("导出pdf"));
		assertFalse(voter.decide("打印"));
		voter.setDefVote(false);
		assertFalse(voter.decide("导出pdf"));
		// A null name array is expected to give a voter that lists nothing and allows by its
		// default.
		assertTrue(UserFunctionVoter.of(35, (String[]) null).decide("打印"));
	}
}
