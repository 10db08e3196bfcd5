package com.addthree.core.api;

/**
 * Stand-in for the ad network SDK's info about a shown ad; the callers only pass it along.
 */
public class ATAdInfo {
}
