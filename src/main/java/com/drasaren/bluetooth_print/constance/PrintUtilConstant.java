/*
 * Keeps two tables of raw printer command bytes keyed by readable command names, the POS table and
 * the pin table, behind a lazily created singleton. getInstance creates the instance and fills
 * both tables once; getCommand then picks a table from its size argument and returns the array
 * stored under the name. The tables are static fields filled only from getInstance, so they stay
 * null until its first call.
 */
package com.drasaren.bluetooth_print.constance;

import java.util.HashMap;

public class PrintUtilConstant {
	/**
	 * Read when getCommand gets size 1; being public, it can also be read directly, but is null
	 * before getInstance runs.
	 */
	public static HashMap<String, byte[]> commandMapPos;

	/**
	 * Read for size 2 and for every other size, including the 0 the one-argument overload passes.
	 */
	public static HashMap<String, byte[]> commandMapPin;


	private static PrintUtilConstant printUtilConstant;


	public static PrintUtilConstant getInstance() {
		// The null check is repeated inside the class lock so that threads racing past the first
		// check create the instance and fill the tables only once.
		if (printUtilConstant == null) {
			synchronized (PrintUtilConstant.class) {
				if (printUtilConstant == null) {
					printUtilConstant = new PrintUtilConstant();
					initCommandMap();
				}
			}
		}

		return printUtilConstant;
	}

	/**
	 * Each put replaces any earlier entry with the same key, so a name listed more than once keeps
	 * only its last array.
	 */
	private static void initCommandMap() {
		commandMapPos = new HashMap<>();
		commandMapPos.put("ESC E 1", new byte[]{0x1B, 0x45, 0x01}); // bold on
		commandMapPos.put("ESC E 0", new byte[]{0x1B, 0x45, 0x00}); // bold off

		commandMapPos.put("GS ! NUL", new byte[]{0x1D, 0x21, 0x00}); // normal size

		commandMapPos.put("GS ! DC1", new byte[]{0x1D, 0x21, 0x11}); // double width and height

		commandMapPos.put("ESC i", new byte[]{0x1B, 0x69}); // cut the paper

		commandMapPos.put("GS W", new byte[]{0x1D, 0x57}); // print area width, then nL nH

		commandMapPos.put("", new byte[]{});

		commandMapPos.put("", new byte[]{});

		commandMapPos.put("",
				new byte[]{});

		commandMapPos.put("",
				new byte[]{});

		commandMapPos.put("",
				new byte[]{});
		commandMapPos.put("",
				new byte[]{});

		commandMapPos.put("",
				new byte[]{});
		commandMapPos.put("",
				new byte[]{});
		commandMapPos.put("",
				new byte[]{});
		commandMapPos.put("",
				new byte[]{});

		// Entries whose note ends in "then n" or similar hold only the command prefix; the caller
		// appends the parameter bytes after the returned array.
		commandMapPin = new HashMap<>();
		commandMapPin.put("ESC @", new byte[]{0x1B, 0x40}); // initialise
		commandMapPin.put("ESC <", new byte[]{0x1B, 0x3C}); // unidirectional printing for one line

		commandMapPin.put("LF", new byte[]{0x0A}); // line feed

		commandMapPin.put("FF", new byte[]{0x0C}); // form feed

		commandMapPin.put("BEL", new byte[]{0x07}); // beeper

		commandMapPin.put("ESC a 0", new byte[]{0x1B, 0x61, 0x00}); // align left

		commandMapPin.put("ESC a 1", new byte[]{0x1B, 0x61, 0x01}); // centre

		commandMapPin.put("ESC a 2", new byte[]{0x1B, 0x61, 0x02}); // align right
		commandMapPin.put("ESC I",
				new byte[]{0x1B, 0x6C}); // left margin (ESC l), then n
		commandMapPin.put("ESC Q", new byte[]{0x1B, 0x51}); // right margin, then n
		commandMapPin.put("FS W 0",
				new byte[]{0x1C, 0x57, 0x00}); // Chinese characters at normal size
		commandMapPin.put("FS W 1",
				new byte[]{0x1C, 0x57, 0x01}); // Chinese characters at double width and height
		commandMapPin.put("ESC ( U 1 0",
				new byte[]{0x1B, 0x28, 0x55, 0x01, 0x00}); // set the unit, then m
		commandMapPin.put("ESC ( C 2 0",
				new byte[]{0x1B, 0x28, 0x43, 0x02, 0x00}); // set the page length, then mL mH
		commandMapPin.put("Gs FF",
				new byte[]{0x1D, 0x0C}); // feed the label to its print start
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("CAN",
				new byte[]{});
		commandMapPin.put("DEL",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("",
				new byte[]{});
	}

	/**
	 * 获取ESC指令
	 *
	 * @param printsize 打印机的效果 1 POS 2 打印纸
	 */
	public byte[] getCommand(String commandName, int printsize) {
		// Example: getCommand("GS W", 1) returns the POS entry and getCommand("LF", 2) the pin
		// entry; a name absent from the chosen table gives null, which callers must check before
		// sending bytes.
		switch (printsize) {
			case 2:
				return commandMapPin.get(commandName);

			case 1:
				// The stored array itself is returned, not a copy, so writing into it changes what
				// every later lookup returns.
				return commandMapPos.get(commandName);
		}
		// Sizes other than 1 and 2 fall back to the pin table.
		return commandMapPin.get(commandName);
	}

	public byte[] getCommand(String commandName) {
		return getCommand(commandName, 0);
	}

}
