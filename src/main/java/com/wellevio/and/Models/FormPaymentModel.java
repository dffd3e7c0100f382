package com.wellevio.and.Models;

/**
 * One label/value row of the payment summary: left is the label, right the value.
 */
public class FormPaymentModel {

    private String left, right;

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
