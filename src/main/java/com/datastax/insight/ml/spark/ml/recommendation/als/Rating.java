/*
 * Holds one rating of a product by a user as a mutable serializable bean, with a no-argument
 * constructor plus a getter and setter for each of its four fields.
 */
package com.datastax.insight.ml.spark.ml.recommendation.als;

import java.io.Serializable;

/**
 * One rating as RatingLoader reads it: a bean for Encoders.bean, with an optional timestamp.
 */
public class Rating implements Serializable {

    private int user;
    private int product;
    private float rating;
    /**
     * Stays 0 when the three-argument constructor is used, so a rating built without a timestamp
     * reports 0.
     */
    private long timestamp;

    /**
     * Needed for bean-style construction, which creates an empty instance and then fills it
     * through the setters.
     */
    public Rating() {
    }

    public Rating(int user, int product, float rating) {
        this.user = user;
        this.product = product;
        this.rating = rating;
    }

    public Rating(int user, int product, float rating, long timestamp) {
        // Delegates the three shared fields so both constructors assign them the same way.
        this(user, product, rating);
        this.timestamp = timestamp;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
