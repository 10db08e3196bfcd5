/*
 * Four string getters for the current user and advertiser identity.
 */
package com.elvoria.router.service;

/**
 * 用户服务：空串或 null 表示还不知道
 */
public interface UserService {
    String getUserId();

    String getUserPlanId();

    String getAdvertiserId();

    String getAdvertiserName();
}
