/*
 * Hands out the command implementation for a dialect: ESC and every other type get the one shared
 * EscCmdImpl instance.
 */
package com.drasaren.bluetooth_print.cmd;

import com.drasaren.bluetooth_print.constance.PrintCommandType;

public class PrintCommandFactory {
    public static final EscCmdImpl escCmd = new EscCmdImpl();

    public static IPrintCommand getPrintCmd(PrintCommandType type) {
        switch (type) {
            case ESC:
                return escCmd;
        }
        return escCmd;
    }
}
