/*
 * Carries the car id and car_deadLine values for a car purchase on top of the shared PayParams
 * fields, through plain getters and setters; both stay zero until set.
 */
package com.cj.xinhai.show.pay.params;

public class CarPayParams extends PayParams {

    private static final long serialVersionUID = 1L;

    private int carId;
    private int car_deadLine;

    public CarPayParams() {
        super();
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getCar_deadLine() {
        return car_deadLine;
    }

    public void setCar_deadLine(int car_deadLine) {
        this.car_deadLine = car_deadLine;
    }
}
