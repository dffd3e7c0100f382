package com.wellevio.and.Models;

/**
 * A feature of a shot. It is only the element type of TakeAShotActivity's feature list, which
 * nothing fills: the features are shown straight from the JSON.
 */
public class ShotFeatureModel {
}
