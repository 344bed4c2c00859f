package com.bokecc.live.model.message;

public class BaseMessage {
    private int t_p;
    private String l_st;

    public int getT_p() {
        return t_p;
    }

    public void setT_p(int t_p) {
        this.t_p = t_p;
    }

    public String getL_st() {
        return l_st;
    }

    public void setL_st(String l_st) {
        this.l_st = l_st;
    }

    public enum MsgType {
        NORMAL(1), GIFT(2), DI(3), SYS(4), LOGIN(5), ONLINE(6), LIVING(7);

        private final int value;

        MsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MsgType fromValue(int value) {
            for (MsgType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
