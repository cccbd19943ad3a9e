/*
 * Chat message record that travels as JSON through Gson and as a Java-serialized object, and sorts
 * by its time stamp. analyseMsgBody turns a JSON string into an instance and toJson does the
 * reverse. In that JSON, avatar and nickName use the keys headlogo and nickname, and every other
 * instance field uses its Java name. Static constants supply shared key names, MIME codes and
 * status words; being static, Gson leaves them out of the JSON. compareTo orders messages by time,
 * so sorted lists run oldest first.
 */
package com.quaralix.mobilemoko.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class IMMessage implements Comparable<IMMessage>, Serializable {
    private static final long serialVersionUID = 3098232203339532380L;
    private static final String TAG = null;

    public static final String USERID = "userid";// 关键值：userid
    public static final String FROM = "from";
    public static final String RECEIVE_STAUTS = "receive";
    public static final String MSG_CONTENT = "content";// 关键值 content
    public static final String TIME = "time";
    public static final String MSG_TYPE = "msgtype";
    public static final String TYPE = "type";
    public static final String IMMESSAGE_KEY = "immessage.key";
    public static final String KEY_TIME = "immessage.time";
    public static final String FIL_PAHT = "filePath";
    public static final String ID = "id";
    public static final String AVATAR = "avatar";

    public static final String MIME_TYPE_PHOTO = "1";// 图片格式
    public static final String MIME_TYPE_RECORD = "2";
    public static final String MIME_TYPE_TEXT = "0";
    public static final String MIME_TYPE_CARD = "4";

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";
    public static final String STATUS_WAIT = "wait_new";
    /**
     * Five status words in fixed order; getStatus hands out this same array object, not a copy, so
     * writes to it are visible to every caller.
     */
    public static final String[] STATUS = {"success", "refused", "fail", "wait", "cancelled"};
    /**
     * Three of the four MIME codes, in the order record, photo, text; the card code is not in this
     * array.
     */
    public static final String[] MIMETYPE = { MIME_TYPE_RECORD,
            MIME_TYPE_PHOTO, MIME_TYPE_TEXT};

    public static final int[] FROM_TYPE = {0, 1};

    /**
     * Gson reads and writes this field only under the key headlogo, so JSON carrying "avatar" will
     * not fill it.
     */
    @SerializedName("headlogo")
    private String avatar;

    /**
     * Maps field nickName to key nickname; without the annotation Gson would use "nickName" and a
     * lowercase key would be ignored.
     */
    @SerializedName("nickname")
    private String nickName;
    private int length;
    private String msgid;
    private String suid;// 对方ID
    private String ruid;// 自己的UID
    private String rname;
    private int chatState;

    private String room;
    // 图片适配
    private String imagesize;
    /**
     * No access modifier here and on the fields below, so classes in this package can read and
     * write them directly.
     */
    String id;
    String userid; // 接受者ID
    private String fromSubJid;// 发送方ID
    String content;// 发送的内容，地址
    long time;// 发送时间
    /**
     * These defaults hold after the no-arg constructor, and Gson uses that constructor, so JSON
     * lacking msgType or type leaves 0 and "0".
     */
    int msgType = 0;// 发送内容类型(文字、图片)
    String type = "0";// 消息的类型（普通消息，来自系统，来自企业，来自其他用户）
    String receive; // 消息发送接收辨
    String filePath;// 发送录音时用到的地址

    public IMMessage() {
    }

    /**
     * Sets only the eight core fields; id, msgid, avatar, nickName, suid, ruid, rname, room,
     * imagesize, length and chatState keep null or 0.
     */
    public IMMessage(String userid, String fromsubjid, String content,
                     long time, int msgtype, String type, String receive,
                     String filePath) {
        this.userid = userid;
        this.fromSubJid = fromsubjid;
        this.content = content;
        this.time = time;
        this.msgType = msgtype;
        this.type = type;
        this.receive = receive;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getContent() {
        return content;
    }

    public String getReceive() {
        return receive;
    }

    public void setReceive(String receive) {
        this.receive = receive;
    }

    public static String[] getStatus() {
        return STATUS;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFromSubJid() {
        return fromSubJid;
    }

    public void setFromSubJid(String fromSubJid) {
        this.fromSubJid = fromSubJid;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public int getChatState() {
        return chatState;
    }

    public void setChatState(int chatState) {
        this.chatState = chatState;
    }

    public String getRuid() {
        return ruid;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getImagesize() {
        return imagesize;
    }

    public void setImagesize(String imagesize) {
        this.imagesize = imagesize;
    }

    @Override
    public String toString() {
        // Prints only the eight core fields; id, avatar, nickName and the other extra fields are
        // left out.
        return "IMMessage [userid=" + userid + ", from=" + fromSubJid
                + ", content=" + content + ", time=" + time + ", msgtype="
                + msgType + ", type=" + type + ", receive=" + receive
                + ", filePath=" + filePath + "]";
    }

    // 解析Json字符串类转换为类
    public static IMMessage analyseMsgBody(String msgBody) {
        // Any parse exception is printed and a blank default message is returned, so malformed
        // input never raises out of this method.
        try {
            Gson gson = new Gson();
            return gson.fromJson(msgBody, IMMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new IMMessage();
    }

    public static String toJson(IMMessage message) {
        // Starts as an empty string, so a serialization failure returns "" rather than null.
        String jsonStr = "";
        try {
            Gson gson = new Gson();
            jsonStr = gson.toJson(message);
            Log.d(TAG, jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    public int compareTo(IMMessage oth) {
        // Orders ascending by time: with time 1000 against 2000, da1 is before da2 and the result
        // is -1; the reverse gives 1 and equal times give 0. The Date wrappers give the same order
        // as comparing the two longs. A null argument throws NullPointerException at oth.time.
        Date da1 = new Date(time);
        Date da2 = new Date(oth.time);
        if (da1.before(da2)) {
            return -1;
        } else if (da2.before(da1)) {
            return 1;
        }
        return 0;
    }
}
