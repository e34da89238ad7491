/*
 * Turns Epson ePOS2 printer errors and status snapshots into readable text built from the app's
 * string resources. describeException names the error code of an Epos2Exception together with the
 * calling method, and falls back to toString for any other exception. getStatusErrors and
 * getStatusWarnings each concatenate one resource message per condition found in a
 * PrinterStatusInfo. All methods are static and keep no state, and the Context passed in is used
 * only to look up strings.
 */
package com.rallalin.ireapassistant.printing;

import android.content.Context;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.rallalin.ireapassistant.R;

public class PrinterStatusMessages {

    /**
     * Get detailed information from Epos2Exception.
     *
     * @param e       Exception instance
     * @param callFun The name of the method in which exception occurred
     * @param context activity context
     * @return The detailed information of an exception
     */
    public static String describeException(final Exception e, final String callFun, Context context) {
        // Output for an Epos2Exception has four parts joined by newlines: the error-code title,
        // the tab-indented code name from getErrorCodeName, the method title, and the tab-indented
        // callFun. e must not be null, since a null falls to the else branch and toString is
        // called on it.
        String excResult = null;
        if (e instanceof Epos2Exception) {
            excResult = String.format("%s\n\t%s\n%s\n\t%s",
                    context.getString(R.string.title_err_code), getErrorCodeName(((Epos2Exception) e).getErrorStatus()),
                    context.getString(R.string.title_err_method), callFun);
        } else {

            excResult = e.toString();
        }

        return excResult;
    }

    /**
     * Get detailed printer status information from PrinterStatusInfo.
     *
     * @param status printer status info instance
     * @param context activity context
     * @return The detailed information of printer status
     */
    public static String getStatusErrors(PrinterStatusInfo status,Context context) {
        // Messages are appended in a fixed order with no separator between them, so any spacing
        // must come from the resource strings themselves. An empty result means none of the
        // checked conditions held. status must be non-null here, unlike in getStatusWarnings.
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += context.getString(R.string.handlingmsg_err_cover_open);
        }

        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += context.getString(R.string.handlingmsg_err_receipt_end);
        }

        // A paper feed in progress and the panel switch being on share one message.
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += context.getString(R.string.handlingmsg_err_paper_feed);
        }
        // A mechanical error and an autocutter error add the same two messages: the autocutter
        // text, then the recovery notice.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_autocutter);
            msg += context.getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recoverable errors, the sub-code picks the message. Each overheat case adds the
        // shared overheat text and then the part name, so HEAD_OVERHEAT yields the overheat text
        // followed by the head text.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += context.getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        // Only an empty battery counts as an error here; level 1 is reported by getStatusWarnings
        // instead.
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += context.getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Convert error code to text.
     *
     * @param errorStatus Error code
     */
    private static String getErrorCodeName(int errorStatus) {
        // Codes outside the listed constants fall back to their decimal value, so an unknown
        // status of 42 comes back as "42".
        String errName;
        switch (errorStatus) {
            case Epos2Exception.ERR_PARAM:
                errName = "ERR_PARAM";
                break;
            case Epos2Exception.ERR_CONNECT:
                errName = "ERR_CONNECT";
                break;
            case Epos2Exception.ERR_TIMEOUT:
                errName = "ERR_TIMEOUT";
                break;
            case Epos2Exception.ERR_MEMORY:
                errName = "ERR_MEMORY";
                break;
            case Epos2Exception.ERR_ILLEGAL:
                errName = "ERR_ILLEGAL";
                break;
            case Epos2Exception.ERR_PROCESSING:
                errName = "ERR_PROCESSING";
                break;
            case Epos2Exception.ERR_NOT_FOUND:
                errName = "ERR_NOT_FOUND";
                break;
            case Epos2Exception.ERR_IN_USE:
                errName = "ERR_IN_USE";
                break;
            case Epos2Exception.ERR_TYPE_INVALID:
                errName = "ERR_TYPE_INVALID";
                break;
            case Epos2Exception.ERR_DISCONNECT:
                errName = "ERR_DISCONNECT";
                break;
            case Epos2Exception.ERR_ALREADY_OPENED:
                errName = "ERR_ALREADY_OPENED";
                break;
            case Epos2Exception.ERR_ALREADY_USED:
                errName = "ERR_ALREADY_USED";
                break;
            case Epos2Exception.ERR_BOX_COUNT_OVER:
                errName = "ERR_BOX_COUNT_OVER";
                break;
            case Epos2Exception.ERR_BOX_CLIENT_OVER:
                errName = "ERR_BOX_CLIENT_OVER";
                break;
            case Epos2Exception.ERR_UNSUPPORTED:
                errName = "ERR_UNSUPPORTED";
                break;
            case Epos2Exception.ERR_FAILURE:
                errName = "ERR_FAILURE";
                break;
            default:
                errName = String.format("%d", errorStatus);
                break;
        }
        return errName;
    }

    /**
     * Get detailed printer warning status information from PrinterStatusInfo.
     *
     * @param status printer status info instance
     * @param context activity context
     * @return The detailed information of printer warning status
     */
    public static String getStatusWarnings(PrinterStatusInfo status, Context context) {
        String msg = "";

        // A null status yields an empty string instead of failing, so callers can pass a missing
        // status directly.
        if (status == null) {
            return msg;
        }

        // Only near-end paper and battery level 1 count as warnings. Empty paper and level 0 are
        // reported by getStatusErrors, so the two methods never report the same state.
        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            msg += context.getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            msg += context.getString(R.string.handlingmsg_warn_battery_near_end);
        }

        return msg;
    }


}
