/*
 * Process-wide holders for the current client and the available car types, shared through static
 * getters and setters. Both stay null until their setter is called, so code reading them must run
 * after setup.
 */
package org.syvotor.android;

import org.syvotor.android.holder.CarTypesHolder;
import org.syvotor.android.holder.ClientHolder;

public final class StaticVariables {
	private static ClientHolder client;
	private static CarTypesHolder carTypes;

	public static ClientHolder getClient() {
		return client;
	}

	public static void setClient(ClientHolder client) {
		StaticVariables.client = client;
	}

	public static CarTypesHolder getCarTypes() {
		return carTypes;
	}

	public static void setCarTypes(CarTypesHolder carTypes) {
		StaticVariables.carTypes = carTypes;
	}
}
