package com.pelvetor.comtools;

/** The shelf-era name of {@link util.NetworkUtils}; same states (0 none, 1 Wi-Fi, 2 mobile). */
public class NetworkUtils extends util.NetworkUtils {
}
