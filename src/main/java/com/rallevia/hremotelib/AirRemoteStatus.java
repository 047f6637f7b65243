/*
 * A plain holder for one air conditioner state: values pass in and out unchecked as strings, and
 * each accessor only reads or writes its public field, so code using a field and code using its
 * accessor see the same value.
 */
package com.rallevia.hremotelib;

/**
 * 空调状态。所有字段都是字符串：
 * powerStatus "on"/"off"；airMode r(制冷) h(制热) a(自动) d(除湿) w(送风)；
 * airTemperature 16..30，自动和除湿时为空；windySpeed 0..3；airSwing、swingPosition 0/1。
 */
public class AirRemoteStatus {
    public String powerStatus;
    public String airMode;
    public String airTemperature;
    public String windySpeed;
    public String airSwing;
    public String swingPosition;

    /**
     * Leaves every field null until it is set.
     */
    public AirRemoteStatus() {
    }

    /**
     * Takes the six values in field order, from power to swing position; none is checked against
     * the ranges above.
     */
    public AirRemoteStatus(String power, String mode, String temperature, String speed, String swing, String position) {
        this.powerStatus = power;
        this.airMode = mode;
        this.airTemperature = temperature;
        this.windySpeed = speed;
        this.airSwing = swing;
        this.swingPosition = position;
    }

    public void setPower(String power) {
        this.powerStatus = power;
    }

    public String getTemperature() {
        return airTemperature;
    }

    public void setTemperature(String temperature) {
        this.airTemperature = temperature;
    }

    public String getSpeed() {
        return windySpeed;
    }

    public void setSpeed(String speed) {
        this.windySpeed = speed;
    }

    public String getSwing() {
        return airSwing;
    }

    public void setSwing(String swing) {
        this.airSwing = swing;
    }

    public String getPosition() {
        return swingPosition;
    }

    public void setPosition(String position) {
        this.swingPosition = position;
    }
}
