/*
 * Holds one decoded server reply. HttpHelper fills it from the JSON reply through Gson and checks
 * flag against FAILD before handing it back. data keeps the payload as an untyped Object for the
 * caller to convert.
 */
package com.teltador.xingdyg.http;

public class ResposeModle{
    private String flag; 				//接口返回状态
    private String message;             //提示信息
    private Object data;                //返回数据
    /**
     * The clothes count and the three price fields are kept as strings, and they stay null when a
     * reply omits them.
     */
    private String clothes_num;
    private String clothes_one_price;
    private String clothes_two_price;
    private String clothes_three_price;

    /**
     * Gson can build instances through this no-argument constructor and then fill the fields by
     * name.
     */
    public ResposeModle(){

    }

    /**
     * Sets only flag, message and data; the clothes fields stay null.
     */
    public ResposeModle(String flag, String message, Object data){
        this.flag = flag;
        this.message = message;
        this.data = data;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setClothes_num(String clothes_num) {
        this.clothes_num = clothes_num;
    }

    public void setClothes_one_price(String clothes_one_price) {
        this.clothes_one_price = clothes_one_price;
    }

    public void setClothes_two_price(String clothes_two_price) {
        this.clothes_two_price = clothes_two_price;
    }

    public void setClothes_three_price(String clothes_three_price) {
        this.clothes_three_price = clothes_three_price;
    }

    public String getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public String getClothes_num() {
        return clothes_num;
    }

    public String getClothes_one_price() {
        return clothes_one_price;
    }

    public String getClothes_two_price() {
        return clothes_two_price;
    }

    public String getClothes_three_price() {
        return clothes_three_price;
    }

}
