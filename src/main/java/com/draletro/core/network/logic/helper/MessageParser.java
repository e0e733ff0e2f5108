/*
 * Decodes one raw message into a protobuf CGMessage envelope, then decodes that envelope's payload
 * bytes into the concrete nano message type chosen by its cmdtype. The single parse method copies
 * the request id, the command number and, for types that carry a result block, the two error codes
 * and the message text into a ParsedMessage. RequestManager.dispatchResponse consumes that object:
 * findRequest matches a pending request on requestId when it is non-empty, otherwise on cmdType.
 * Any decode failure makes parse return null after logging and posting a report, so callers must
 * check for null before dispatching.
 */
package com.draletro.core.network.logic.helper;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;

/**
 * Decodes raw CGMessage bytes and extracts the concrete payload together with
 * its request id and result fields.
 */
public class MessageParser {
    /**
     * Every error log written by parse uses this tag, for both unrecognized commands and decode
     * failures.
     */
    private String logTag = "ParseData";

    /** Parsed result: CGMessage + concrete payload object. */
    public class ParsedMessage {
        /**
         * Stays at length zero when the decoded header gives none, or when the command is
         * unrecognized; RequestManager.findRequest then matches by cmdType instead of by id.
         */
        public String requestId = "";
        /**
         * Copied from the envelope's cmdtype for every decoded message, including commands parse
         * does not recognize.
         */
        public int cmdType = 0;
        /**
         * Left at 0 by branches that never read body.result, such as cmd 15, 17 or 38, so 0 here
         * does not prove the payload reported success.
         */
        public int gErrCode = 0;
        public int errCode = 0;
        public String errMessage = "";
        /**
         * Holds the decoded inner message typed as Object; callers cast it according to cmdType.
         * It stays null only for unrecognized commands.
         */
        public Object payload = null;
        /** Set for server-pushed notifications and confirmations (and unrecognized commands). */
        public boolean isReply = false;
        /** The decoded outer CGMessage. */
        public com.pb.nano.Zennorio.CGMessage message;
    }

    /**
     * Parse raw byte[] into ParsedMessage.
     *
     * <p>Returns null when the message or its payload cannot be decoded.</p>
     */
    public ParsedMessage parse(Object data) {
        // A non-byte[] argument throws ClassCastException here, before the try block, and it
        // propagates to the caller instead of producing null.
        byte[] byteData = (byte[]) data;
        // Only the catch path leaves this null; every successful decode, recognized or not,
        // replaces it with a filled ParsedMessage.
        ParsedMessage result = null;
        // Declared outside the try so the catch log can report it: if the envelope itself fails to
        // decode it still reads 0, while a failure decoding the inner payload logs the real
        // command, for example 8.
        int cmdID = 0;

        try {
            // Decoding the envelope first is required because both the command number and the
            // inner payload bytes come from it; a malformed buffer throws straight to the catch.
            com.pb.nano.Zennorio.CGMessage cgMessage = com.pb.nano.Zennorio.CGMessage.parseFrom(byteData);
            cmdID = cgMessage.cmdtype;

            // Defaults applied to whatever the chosen branch does not overwrite; they are copied
            // unchanged into the result below.
            int gErrCode = 0;
            int errCode = 0;
            String reqID = "";
            String errMessage = "";
            Object payload = null;
            boolean isReply = false;

            // Each branch compares against one distinct number, so at most one runs and their
            // order has no effect. A branch decodes cgMessage.payload a second time into its own
            // type, so a payload that does not fit that type throws and the whole call returns
            // null.
            if (cmdID == 2) {
                // For cmd 2, the bytes become a CGRspLogin; its result block gives the two error
                // codes and message, and its header gives the request id used to find the pending
                // request.
                com.pb.nano.Zennorio.CGRspLogin body = com.pb.nano.Zennorio.CGRspLogin.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 4) {
                com.pb.nano.Zennorio.CGRspLogout body = com.pb.nano.Zennorio.CGRspLogout.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 6) {
                com.pb.nano.Zennorio.CGRspHeartbeat body = com.pb.nano.Zennorio.CGRspHeartbeat.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 8) {
                com.pb.nano.Zennorio.CGRspLaunchGame body = com.pb.nano.Zennorio.CGRspLaunchGame.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 32) {
                com.pb.nano.Zennorio.CGRspRelaunchGame body = com.pb.nano.Zennorio.CGRspRelaunchGame.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 10) {
                com.pb.nano.Zennorio.CGRspExitGame body = com.pb.nano.Zennorio.CGRspExitGame.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 12) {
                com.pb.nano.Zennorio.CGRspGameList body = com.pb.nano.Zennorio.CGRspGameList.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 14) {
                com.pb.nano.Zennorio.CGRspGameDetail body = com.pb.nano.Zennorio.CGRspGameDetail.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 20) {
                com.pb.nano.Zennorio.CGRspMyGameList body = com.pb.nano.Zennorio.CGRspMyGameList.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                reqID = body.header.requestId;
            } else if (cmdID == 22) {
                com.pb.nano.Zennorio.CGRspLaunchRank body = com.pb.nano.Zennorio.CGRspLaunchRank.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 24) {
                com.pb.nano.Zennorio.CGRspRegister body = com.pb.nano.Zennorio.CGRspRegister.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 26) {
                com.pb.nano.Zennorio.CGRspPlayingInfo body = com.pb.nano.Zennorio.CGRspPlayingInfo.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 28) {
                com.pb.nano.Zennorio.CGRspUserToken body = com.pb.nano.Zennorio.CGRspUserToken.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 15) {
                // This branch and those for 17, 18, 29, 30, 39, 41 and 59 read only the header,
                // set isReply, and leave the codes at 0 and the message empty.
                com.pb.nano.Zennorio.CGNtfSystem body = com.pb.nano.Zennorio.CGNtfSystem.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 16) {
                // Cmd 16 is the only branch that both reads the result block and sets isReply.
                com.pb.nano.Zennorio.CGCfmSystem body = com.pb.nano.Zennorio.CGCfmSystem.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 17) {
                com.pb.nano.Zennorio.CGNtfGameStatus body = com.pb.nano.Zennorio.CGNtfGameStatus.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 18) {
                com.pb.nano.Zennorio.CGCfmGameStatus body = com.pb.nano.Zennorio.CGCfmGameStatus.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 29) {
                com.pb.nano.Zennorio.CGNtfGameCharge body = com.pb.nano.Zennorio.CGNtfGameCharge.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 30) {
                com.pb.nano.Zennorio.CGCfmGameCharge body = com.pb.nano.Zennorio.CGCfmGameCharge.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 34) {
                com.pb.nano.Zennorio.CGRspAllocVPad body = com.pb.nano.Zennorio.CGRspAllocVPad.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 36) {
                com.pb.nano.Zennorio.CGRspFreeVPad body = com.pb.nano.Zennorio.CGRspFreeVPad.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 44) {
                com.pb.nano.Zennorio.CGRspRecycleVPad body = com.pb.nano.Zennorio.CGRspRecycleVPad.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 46) {
                com.pb.nano.Zennorio.CGRspIDevSummary body = com.pb.nano.Zennorio.CGRspIDevSummary.parseFrom(cgMessage.payload);
                payload = body;
                gErrCode = body.result.gerrcode;
                errCode = body.result.errcode;
                errMessage = body.result.message;
                reqID = body.header.requestId;
            } else if (cmdID == 38) {
                // Cmd 38 reads only the header and leaves isReply false, so it is reported like a
                // plain response.
                com.pb.nano.Zennorio.CGCCfmStreamStatus body = com.pb.nano.Zennorio.CGCCfmStreamStatus.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
            } else if (cmdID == 39) {
                com.pb.nano.Zennorio.CGNtfGameEvent body = com.pb.nano.Zennorio.CGNtfGameEvent.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 41) {
                com.pb.nano.Zennorio.CGNtfPadEvent body = com.pb.nano.Zennorio.CGNtfPadEvent.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 59) {
                com.pb.nano.Zennorio.CGNtfCodecEvent body = com.pb.nano.Zennorio.CGNtfCodecEvent.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
                isReply = true;
            } else if (cmdID == 56) {
                // This branch and those for 54, 52, 62, 50 and 66 take only the request id; error
                // codes and message keep their defaults.
                com.pb.nano.Zennorio.CGRspSetHostMethod body = com.pb.nano.Zennorio.CGRspSetHostMethod.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
            } else if (cmdID == 54) {
                com.pb.nano.Zennorio.CGRspSetSessionOption body = com.pb.nano.Zennorio.CGRspSetSessionOption.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
            } else if (cmdID == 52) {
                com.pb.nano.Zennorio.CGRspSessionOption body = com.pb.nano.Zennorio.CGRspSessionOption.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
            } else if (cmdID == 62) {
                com.pb.nano.Zennorio.CGRspUpdateDecodeInfo body = com.pb.nano.Zennorio.CGRspUpdateDecodeInfo.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
            } else if (cmdID == 50) {
                com.pb.nano.Zennorio.CGRspChargeInfo body = com.pb.nano.Zennorio.CGRspChargeInfo.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
            } else if (cmdID == 66) {
                com.pb.nano.Zennorio.CGRspAllocSpareAddress body = com.pb.nano.Zennorio.CGRspAllocSpareAddress.parseFrom(cgMessage.payload);
                payload = body;
                reqID = body.header.requestId;
            } else {
                // An unrecognized command is not an error for the caller: no payload is decoded,
                // isReply is set, and a ParsedMessage is still returned with payload null and the
                // envelope attached.
                VIULogger.water(VIULogger.ERROR, logTag, "parse onMessage unrecognized cmd:" + cmdID);
                isReply = true;
            }

            // Built only after every decode in the chosen branch has succeeded, so a half-filled
            // result is never returned.
            result = new ParsedMessage();
            result.requestId = reqID;
            result.cmdType = cmdID;
            result.gErrCode = gErrCode;
            result.errCode = errCode;
            result.errMessage = errMessage;
            result.payload = payload;
            result.isReply = isReply;
            // Keeping the decoded envelope lets callers read fields parse does not extract, and it
            // is the only data available for unrecognized commands.
            result.message = cgMessage;
        } catch (InvalidProtocolBufferNanoException e) {
            // Resetting to null here makes null the single failure signal; the caller receives no
            // exception.
            result = null;
            VIULogger.water(VIULogger.ERROR, logTag, "parse onMessage fail, cmdID:" + cmdID);
            // Posts the same report code whichever decode failed, whether the envelope or an inner
            // payload.
            AppReportDispatcher.getInstance()
                    .postReportDefault(ReportCode.CODE_REQ_LAUNCH_GAME_PARSE_MSG_FAIL);
        }

        // Returns either a complete ParsedMessage or null; RequestManager.dispatchResponse
        // dereferences its argument right away, so a null result must not be passed to it.
        return result;
    }
}
