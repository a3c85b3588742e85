package com.tnkfactory.ad;

/**
 * Stand-in for the ad network SDK's TnkAdDetailLayout (the SDK is not part of this project): a host
 * app's own layout for the ad detail view and the ids of its title, description and action button.
 */
public class TnkAdDetailLayout {
    public int layout = 0;
    public int idTitle = 0;
    public int idDescription = 0;
    public int idAction = 0;
}
