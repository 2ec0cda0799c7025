package com.Albelio.Creepy.horror;

/**
 * Told which photo of a list was tapped.
 */
public interface PhotoClickListener {
	void onItemClick(int position);
}
