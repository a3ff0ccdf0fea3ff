package com.zalnolio.cchelper.lenovo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The operations done in this session: 1 desktop share, 2 upload, 3 download, 4 browse, 5 remote
 * command.
 */
public class OperationMap {
	private static final Set<Integer> operations = new LinkedHashSet<Integer>();

	public static synchronized void recordOperation(int operation) {
		operations.add(operation);
	}

	public static synchronized Integer[] getOperations() {
		return operations.toArray(new Integer[operations.size()]);
	}
}
