package com.tnkfactory.ad;

/**
 * Stand-in for the ad network SDK's ErrorMessages (the SDK is not part of this project): the texts the
 * ad wall shows. itemMenuMessage is a MessageFormat pattern ({0}: the ad's title).
 */
public class ErrorMessages {
    private static final ErrorMessages instance = new ErrorMessages();

    public String adwallTitle = "Free Rewards";
    public String ok = "OK";
    public String cancel = "Cancel";
    public String back = "Back";
    public String close = "Close";
    public String infoTitle = "About this ad wall";
    public String versionLabel = "Version ";
    public String titleMenuMessage = "Show information about this ad wall?";
    public String itemMenuMessage = "What would you like to do with {0}?";
    public String itemMenuPositive = "Details";
    public String itemMenuNeutral = "Help";
    public String helpMessage = "Install or run an app from the list to earn its reward.";
    public String alreadyInstalledMessage = "This app is already installed. Open the ad again?";
    public String adUnavailableMessage = "This ad is not available now.";
    public String versionMessage = "Please update the app to see this ad.";
    public String appIdMessage = "The app id of this ad wall is not valid.";
    public String adDataMessage = "The ad data cannot be read.";
    public String invalidRequestMessage = "The request is not valid.";
    public String invalidAdMessage = "This ad is no longer valid.";
    public String requestFailMessage = "The request failed. Please try again later.";
    public String defaultMessage = "Something went wrong. Please try again later.";

    public static ErrorMessages getInstance() {
        return instance;
    }
}
