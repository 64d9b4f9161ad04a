/*
 * Holds a list of icon strings describing a room's game status.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;
import java.util.List;

public class HomeGameStatus implements Serializable {
	public List<String> icons;
}
