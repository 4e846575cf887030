// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit;

public final class ChatColor {

	private ChatColor() {
	}

	/** Turns each altColorChar that stands before a colour or format code into the section sign. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		StringBuilder text = new StringBuilder(textToTranslate);
		for (int i = 0; i + 1 < text.length(); i++) {
			char code = Character.toLowerCase(text.charAt(i + 1));
			if (text.charAt(i) == altColorChar && "0123456789abcdefklmnor".indexOf(code) >= 0) {
				text.setCharAt(i, '\u00a7');
				text.setCharAt(i + 1, code);
			}
		}
		return text.toString();
	}
}
