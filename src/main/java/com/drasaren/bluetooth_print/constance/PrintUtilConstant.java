package com.drasaren.bluetooth_print.constance;

import java.util.HashMap;

public class PrintUtilConstant {
	public static HashMap<String, byte[]> commandMapPos;

	public static HashMap<String, byte[]> commandMapPin;


	private static PrintUtilConstant printUtilConstant;


	public static PrintUtilConstant getInstance() {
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

	private static void initCommandMap() {
		commandMapPos = new HashMap<>();
		commandMapPos.put("", new byte[]{});
		commandMapPos.put("", new byte[]{});

		commandMapPos.put("", new byte[]{});

		commandMapPos.put("", new byte[]{});

		commandMapPos.put("", new byte[]{});

		commandMapPos.put("", new byte[]{});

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

		commandMapPin = new HashMap<>();
		commandMapPin.put("", new byte[]{});
		commandMapPin.put("", new byte[]{});

		commandMapPin.put("", new byte[]{});

		commandMapPin.put("", new byte[]{});

		commandMapPin.put("", new byte[]{});

		commandMapPin.put("", new byte[]{});

		commandMapPin.put("", new byte[]{});

		commandMapPin.put("", new byte[]{});
		commandMapPin.put("",
				new byte[]{});
		commandMapPin.put("", new byte[]{});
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
		switch (printsize) {
			case 2:
				byte[] i = commandMapPin.get(commandName);
				return i;

			case 1:
				byte[] j = commandMapPos.get(commandName);
				return j;
		}
		return commandMapPin.get(commandName);
	}

	public byte[] getCommand(String commandName) {
		return getCommand(commandName, 0);
	}

}
