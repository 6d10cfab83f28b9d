/*
 * Holds a configuration payload in three nested layers: ConfigResponse carries one Data, Data
 * carries one Config, and Config keeps well over a hundred settings, almost all as unparsed
 * strings, behind plain getters and setters. A caller reaches a value through
 * getData().getConfig() followed by a getter, and any level may be null until something has set
 * it. Data, Config and FooterIcon are non-static inner classes, so each instance is bound to an
 * instance of the class around it. Only two getters change what they return: getUpgradeLink
 * substitutes a fixed link for null and getB_and_appsettings_poll_minutes substitutes 5 for null.
 */
package com.velrolio.sdk.smb.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adds a single data payload to what BaseResponse provides. Nothing here fills it in. getData
 * returns null until setData is called or the field is assigned some other way, so a caller
 * chaining getData().getConfig() must check each level for null to avoid a NullPointerException.
 */
public class ConfigResponse extends BaseResponse {

    /**
     * Returns the stored reference itself, so changes made through the returned Data are seen by
     * every other holder of this response.
     */
    public Data getData() {
        return data;
    }

    /**
     * Replaces the payload reference without copying, and passing null clears it. A Data created
     * against another ConfigResponse can be stored here, but its implicit outer reference still
     * points at that other instance, because an inner object's enclosing instance is fixed when it
     * is constructed.
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Declared below its accessors. Position in the class body has no effect here because the
     * field has no initializer and starts as null.
     */
    private Data data;

    /**
     * As a non-static inner class, a Data can only be built against an existing ConfigResponse, as
     * in response.new Data(). Its constructor implicitly takes the enclosing instance as a
     * parameter, so a reflective creator that requires a true no-argument constructor will not
     * find one. Java serialization of a Data also writes that hidden outer reference, which pulls
     * the enclosing ConfigResponse into the stream.
     */
    public class Data implements Serializable {
        /**
         * Returns the stored reference. It is null until setConfig runs, and chaining a getter
         * onto a null result throws NullPointerException.
         */
        public Config getConfig() {
            return config;
        }

        /**
         * Stores the given Config without rebinding it. A Config constructed against a different
         * Data keeps its outer reference to that Data.
         */
        public void setConfig(Config config) {
            this.config = config;
        }

        /**
         * Single settings object for this payload. It is null until setConfig runs or the field is
         * assigned reflectively.
         */
        private Config config;

        /**
         * Inner class of Data, so creating one needs a Data instance (data.new Config()), and that
         * Data is in turn tied to a ConfigResponse. Setters assign without checks. Apart from the
         * two getters with defaults, every getter returns its field unchanged, null included.
         * Numbers, versions and switches are mostly held as String, so every conversion, and its
         * failure handling, happens in the code that reads them.
         */
        public class Config implements Serializable {

            public String getLinkChromeOutOfData() {
                return linkChromeOutOfData;
            }

            public void setLinkChromeOutOfData(String linkChromeOutOfData) {
                this.linkChromeOutOfData = linkChromeOutOfData;
            }

            public String getLinkPrivacy() {
                return linkPrivacy;
            }

            public void setLinkPrivacy(String linkPrivacy) {
                this.linkPrivacy = linkPrivacy;
            }

            /**
             * The field name starts with a capital letter, while its accessors follow the bean
             * pattern. The JavaBeans rule lowers the first letter of
             * getDisableFreeTrialRegistration's suffix, giving the property name
             * disableFreeTrialRegistration, which differs from this field's name. A mapper binding
             * by field name and one binding by accessor therefore expect different keys.
             * ProxyRealm and ProxyDefaultId differ in the same way.
             */
            private String DisableFreeTrialRegistration;
            private String linkPrivacy;
            private String linkChromeOutOfData;
            /**
             * This suffix and ikev2VPNServerSuffix are independent strings. No accessor joins
             * either one to a host name, so how a suffix is appended, including whether a
             * separator is needed, is decided wherever it is read.
             */
            private String vpnServersDomainSuffix;
            private String serverCertificateCommonName;
            private String serverCertificateIssuerCommonName;
            /**
             * This and androidInternetLockDefaultValue are kept as raw strings. The set of
             * accepted values is neither defined nor checked in this class.
             */
            private String killswitchDefaultOption;
            private String androidInternetLockDefaultValue;
            private String autoUpdateOSX;
            private String iosAppStoreApplicationID;
            /**
             * The JavaBeans rule leaves a name alone when its first two letters are capitals. The
             * property derived from getDNSResolver is therefore DNSResolver, matching the field,
             * and DNSResolverSecondary and HTTPProxyPort behave the same way. By contrast,
             * getProxyRealm yields proxyRealm, so renaming these fields or accessors to a single
             * leading capital would change the derived name.
             */
            private String DNSResolver;
            private String DNSResolverSecondary;
            /**
             * Stored and returned as the same ArrayList, not a copy. Adding to or removing from
             * the list a caller gets back changes this configuration. Order and duplicates are
             * kept exactly as the list holds them, and the field is null when never set.
             */
            private ArrayList<String> mirrorDomainCountries;
            private String mirrorDomainName;
            /**
             * Stored as a String, not a boolean. If a reader converts it with
             * Boolean.parseBoolean, only "true" in any letter case gives true, so "1" or "yes"
             * would read as false.
             */
            private String showAppFooter;
            private String footerLinkedText;
            private String footerLink;
            /**
             * Typed as the empty FooterIcon class, so an instance placed here carries no data of
             * its own.
             */
            private FooterIcon footerIcon;
            private String footerGiftText;
            private String footerGiftActionText;
            private String accessibleDomain;
            private String publicIPOnlyUrl;
            private String newLinkSignupFreeTrial;
            private String linkFreeTrialSignup;
            private String linkIOSSubscription;
            private String pwresetLink;
            private String myAccountLink;
            private String upgradeLink;
            private String upgradePlanLink;
            private String knowledgebaseLink;
            private String inviteFriendsLink;
            private String editSubscriptionLink;
            private String viewInvoicesLink;
            private String speedTestLink;
            private String pricingcoupon;
            private String authorizeForFreeTrialLink_v2;
            private String authorizeForFreeTrialLink;
            private String supportTicketLink;
            private String failureSupportRequestLink;
            private String reachabilityDomainName;
            private String ipv6reachabilityUrl;
            private String chromeReviewLink;
            private String ProxyRealm;
            /**
             * Kept as text even though the name suggests a port. A reader must convert it:
             * Integer.parseInt("8080") gives 8080, while parseInt on null or on non-numeric text
             * throws NumberFormatException.
             */
            private String HTTPProxyPort;
            private String ProxyDefaultId;
            private String latestVersionDownloadLink;
            private String latestWinVersionDownloadLink;
            private String analyticsBaseLink;
            private String ikev2VPNServerSuffix;
            private String rejectInAppFreeTrialSignUp;
            private String linkTermsOfUse;
            private String linkWinTroubleshootingGuide;
            private String URBROWSERlinkChromeBonusFacebook;
            private String URBROWSERlinkChromeBonusTwitter;
            private String latestIOSVersion;
            /**
             * This and freetrialLengthInHoursMobile are two separate raw strings. Nothing here
             * chooses between them or checks that either holds a number, so "24" and "twenty-four"
             * are stored alike.
             */
            private String freetrialLengthInHours;
            private String freetrialLengthInHoursMobile;
            private String upgradePeriodicTestMin;
            /**
             * The only date-typed setting. Date is mutable, and both accessors pass the same
             * object in and out. Calling setTime on the returned value, or on an object after
             * handing it to the setter, changes what this Config reports.
             */
            private Date vpnConfigsUpdatedAt;
            /**
             * Held as one opaque string. Any ordering it encodes is not parsed or validated in
             * this class.
             */
            private String abTestConfig_protocolsOrder;
            private String ios_enable_inapp_subscriptions;
            private String domainNames;
            private String api_pricing_endpoint;
            /**
             * Versions here are plain strings and no method compares them. Plain String comparison
             * would put "10.0" before "9.0", so a version check built on these values needs to
             * parse each part as a number.
             */
            private String latestWinVersion;
            private String latestVesion;
            private String probeUrl;
            /**
             * Interval-like settings such as this one, upgradePeriodicTestMin,
             * smartWidgetCheckIntervalMin and timeToNotifyPriorTrialExpire are strings with no
             * default. A missing value reaches the reader as null rather than as a number.
             */
            private String expirationCheckIntervalMin;
            private String linkChromeBonusRefer;
            private String linkChromeBonusTwitter;
            private String linkChromeBonusFacebook;
            private String linkChromeBonusRateUs;
            private String timeToNotifyPriorTrialExpire;
            private String urlPricingPage;
            private String publicIPInfoUrl;
            private String b_link_tos;
            private String b_link_privacy;
            private String b_link_win_download;
            private String b_auto_update_osx;
            private String b_link_kb;
            private String b_latest_win_ver;
            private String b_link_forgot_password;
            private String b_link_forgot_workspace;
            private String b_latest_mac_version;
            /**
             * Primitive int, so an absent value reads as 0 rather than null. Unlike
             * b_and_appsettings_poll_minutes, no fallback applies, so a reader cannot tell an
             * unset interval from an explicit 0.
             */
            private int accountRefreshInterval;
            private String smartWidgetCheckIntervalMin;
            private String wr_consumer_api_base_uri;
            private String wr_eula_api_base_uri;
            private String wr_order_api_base_uri;
            private String wr_ga_consumer_api_base_uri;
            private String wr_ga_eula_api_base_uri;
            private String wr_ga_order_api_base_uri;
            private String wr_link_kb;
            /**
             * wr_link_kb_ja, wr_link_support_request_ja, wr_privacy_link_ja, wr_terms_link_ja,
             * wr_link_needhelp and wr_link_needhelp_ja have getters but no setters.
             */
            private String wr_link_kb_ja;
            private String wr_link_support_request;
            private String wr_link_support_request_ja;
            private String wr_privacy_link;
            private String wr_privacy_link_ja;
            private String wr_terms_link;
            private String wr_terms_link_ja;
            /**
             * Eight independent strings: four with trial and four with full in the name, each
             * group numbered 1 to 4. Each has its own accessor pair. Nothing here links a number
             * in one group to the same number in the other, or checks that any of them is present.
             */
            private String wr_android_trial_sub1;
            private String wr_android_trial_sub2;
            private String wr_android_trial_sub3;
            private String wr_android_trial_sub4;
            private String wr_android_full_sub1;
            private String wr_android_full_sub2;
            private String wr_android_full_sub3;
            private String wr_android_full_sub4;
            private String wr_link_needhelp;
            private String wr_link_needhelp_ja;
            /**
             * Boxed Integer rather than int, so the getter can tell an absent value (null) from a
             * set one and apply its default of 5. A primitive here would start at 0 and the
             * default would never apply.
             */
            private Integer b_and_appsettings_poll_minutes;
            private String bluesnapCSEkey;
            private String URBROWSERlinkChromeBonusRefer;
            /**
             * Both template fields hold whole text blocks as single strings, which are stored and
             * returned without parsing or substitution.
             */
            private String openvpnTemplate;
            private String j2_openvpnTemplate;


            public String getIkev2VPNServerSuffix() {
                return ikev2VPNServerSuffix;
            }

            public void setIkev2VPNServerSuffix(String ikev2VPNServerSuffix) {
                this.ikev2VPNServerSuffix = ikev2VPNServerSuffix;
            }

            public String getPublicIPOnlyUrl() {
                return publicIPOnlyUrl;
            }

            public void setPublicIPOnlyUrl(String publicIPOnlyUrl) {
                this.publicIPOnlyUrl = publicIPOnlyUrl;
            }

            public String getAccessibleDomain() {
                return accessibleDomain;
            }

            public void setAccessibleDomain(String accessibleDomain) {
                this.accessibleDomain = accessibleDomain;
            }

            /**
             * The _v2 link and the plain authorizeForFreeTrialLink are separate fields with
             * separate accessors. Neither getter falls back to the other when its own value is
             * null.
             */
            public String getAuthorizeForFreeTrialLink_v2() {
                return authorizeForFreeTrialLink_v2;
            }

            public void setAuthorizeForFreeTrialLink_v2(String authorizeForFreeTrialLink_v2) {
                this.authorizeForFreeTrialLink_v2 = authorizeForFreeTrialLink_v2;
            }

            /**
             * linkFreeTrialSignup and newLinkSignupFreeTrial are likewise independent; setting one
             * leaves the other untouched.
             */
            public String getLinkFreeTrialSignup() {
                return linkFreeTrialSignup;
            }

            public void setLinkFreeTrialSignup(String linkFreeTrialSignup) {
                this.linkFreeTrialSignup = linkFreeTrialSignup;
            }

            public String getServerCertificateIssuerCommonName() {
                return serverCertificateIssuerCommonName;
            }

            public void setServerCertificateIssuerCommonName(String serverCertificateIssuerCommonName) {
                this.serverCertificateIssuerCommonName = serverCertificateIssuerCommonName;
            }

            public String getUpgradePlanLink() {
                return upgradePlanLink;
            }

            public void setUpgradePlanLink(String upgradePlanLink) {
                this.upgradePlanLink = upgradePlanLink;
            }

            public String getLinkIOSSubscription() {
                return linkIOSSubscription;
            }

            public void setLinkIOSSubscription(String linkIOSSubscription) {
                this.linkIOSSubscription = linkIOSSubscription;
            }

            public String getSupportTicketLink() {
                return supportTicketLink;
            }

            public void setSupportTicketLink(String supportTicketLink) {
                this.supportTicketLink = supportTicketLink;
            }

            public String getReachabilityDomainName() {
                return reachabilityDomainName;
            }

            public void setReachabilityDomainName(String reachabilityDomainName) {
                this.reachabilityDomainName = reachabilityDomainName;
            }

            public String getIpv6reachabilityUrl() {
                return ipv6reachabilityUrl;
            }

            public void setIpv6reachabilityUrl(String ipv6reachabilityUrl) {
                this.ipv6reachabilityUrl = ipv6reachabilityUrl;
            }

            public String getFreetrialLengthInHours() {
                return freetrialLengthInHours;
            }

            public void setFreetrialLengthInHours(String freetrialLengthInHours) {
                this.freetrialLengthInHours = freetrialLengthInHours;
            }

            public String getPwresetLink() {
                return pwresetLink;
            }

            public void setPwresetLink(String pwresetLink) {
                this.pwresetLink = pwresetLink;
            }

            public String getChromeReviewLink() {
                return chromeReviewLink;
            }

            public void setChromeReviewLink(String chromeReviewLink) {
                this.chromeReviewLink = chromeReviewLink;
            }

            public String getLinkChromeBonusFacebook() {
                return linkChromeBonusFacebook;
            }

            public void setLinkChromeBonusFacebook(String linkChromeBonusFacebook) {
                this.linkChromeBonusFacebook = linkChromeBonusFacebook;
            }

            public String getKillswitchDefaultOption() {
                return killswitchDefaultOption;
            }

            public void setKillswitchDefaultOption(String killswitchDefaultOption) {
                this.killswitchDefaultOption = killswitchDefaultOption;
            }

            public String getRejectInAppFreeTrialSignUp() {
                return rejectInAppFreeTrialSignUp;
            }

            public void setRejectInAppFreeTrialSignUp(String rejectInAppFreeTrialSignUp) {
                this.rejectInAppFreeTrialSignUp = rejectInAppFreeTrialSignUp;
            }

            public String getHTTPProxyPort() {
                return HTTPProxyPort;
            }

            /**
             * The parameter has the same name as the field, so this. is required. Without it, the
             * assignment would only overwrite the parameter and the field would stay unchanged.
             */
            public void setHTTPProxyPort(String HTTPProxyPort) {
                this.HTTPProxyPort = HTTPProxyPort;
            }

            public String getShowAppFooter() {
                return showAppFooter;
            }

            public void setShowAppFooter(String showAppFooter) {
                this.showAppFooter = showAppFooter;
            }

            public String getTimeToNotifyPriorTrialExpire() {
                return timeToNotifyPriorTrialExpire;
            }

            public void setTimeToNotifyPriorTrialExpire(String timeToNotifyPriorTrialExpire) {
                this.timeToNotifyPriorTrialExpire = timeToNotifyPriorTrialExpire;
            }


            public String getLatestVesion() {
                return latestVesion;
            }

            public void setLatestVesion(String latestVesion) {
                this.latestVesion = latestVesion;
            }


            public String getPublicIPInfoUrl() {
                return publicIPInfoUrl;
            }

            public void setPublicIPInfoUrl(String publicIPInfoUrl) {
                this.publicIPInfoUrl = publicIPInfoUrl;
            }


            public String getURBROWSERlinkChromeBonusTwitter() {
                return URBROWSERlinkChromeBonusTwitter;
            }

            public void setURBROWSERlinkChromeBonusTwitter(String URBROWSERlinkChromeBonusTwitter) {
                this.URBROWSERlinkChromeBonusTwitter = URBROWSERlinkChromeBonusTwitter;
            }

            public String getMainDomainName() {
                return mainDomainName;
            }

            public void setMainDomainName(String mainDomainName) {
                this.mainDomainName = mainDomainName;
            }

            /**
             * Declared here, below its accessors. Like the other late declarations,
             * accessibleMirrorDomain, shareLink and b_link_change_email, it starts as null,
             * because declaration position only matters for initializers and none of these has
             * one.
             */
            private String mainDomainName;

            public String getInviteFriendsLink() {
                return inviteFriendsLink;
            }

            public void setInviteFriendsLink(String inviteFriendsLink) {
                this.inviteFriendsLink = inviteFriendsLink;
            }

            public String getLinkWinTroubleshootingGuide() {
                return linkWinTroubleshootingGuide;
            }

            public void setLinkWinTroubleshootingGuide(String linkWinTroubleshootingGuide) {
                this.linkWinTroubleshootingGuide = linkWinTroubleshootingGuide;
            }

            public FooterIcon getFooterIcon() {
                return footerIcon;
            }

            public void setFooterIcon(FooterIcon footerIcon) {
                this.footerIcon = footerIcon;
            }

            public String getLatestVersionDownloadLink() {
                return latestVersionDownloadLink;
            }

            public void setLatestVersionDownloadLink(String latestVersionDownloadLink) {
                this.latestVersionDownloadLink = latestVersionDownloadLink;
            }

            /**
             * Read separately from getFreetrialLengthInHours and returns null when unset. A caller
             * that wants the general value as a backup for this one has to make that check itself.
             */
            public String getFreetrialLengthInHoursMobile() {
                return freetrialLengthInHoursMobile;
            }

            public void setFreetrialLengthInHoursMobile(String freetrialLengthInHoursMobile) {
                this.freetrialLengthInHoursMobile = freetrialLengthInHoursMobile;
            }

            public String getFooterGiftActionText() {
                return footerGiftActionText;
            }

            public void setFooterGiftActionText(String footerGiftActionText) {
                this.footerGiftActionText = footerGiftActionText;
            }

            public String getURBROWSERlinkChromeBonusFacebook() {
                return URBROWSERlinkChromeBonusFacebook;
            }

            public void setURBROWSERlinkChromeBonusFacebook(String URBROWSERlinkChromeBonusFacebook) {
                this.URBROWSERlinkChromeBonusFacebook = URBROWSERlinkChromeBonusFacebook;
            }

            public String getAutoUpdateOSX() {
                return autoUpdateOSX;
            }

            public void setAutoUpdateOSX(String autoUpdateOSX) {
                this.autoUpdateOSX = autoUpdateOSX;
            }

            public Date getVpnConfigsUpdatedAt() {
                return vpnConfigsUpdatedAt;
            }

            public void setVpnConfigsUpdatedAt(Date vpnConfigsUpdatedAt) {
                this.vpnConfigsUpdatedAt = vpnConfigsUpdatedAt;
            }

            public String getSmartWidgetCheckIntervalMin() {
                return smartWidgetCheckIntervalMin;
            }

            public void setSmartWidgetCheckIntervalMin(String smartWidgetCheckIntervalMin) {
                this.smartWidgetCheckIntervalMin = smartWidgetCheckIntervalMin;
            }

            public String getProxyDefaultId() {
                return ProxyDefaultId;
            }

            /**
             * No this. is needed here. The parameter proxyDefaultId differs in case from the field
             * ProxyDefaultId, so the bare name already refers to the field. Renaming the parameter
             * to match the field exactly would make this line assign the parameter to itself and
             * leave the field unchanged.
             */
            public void setProxyDefaultId(String proxyDefaultId) {
                ProxyDefaultId = proxyDefaultId;
            }

            public String getMyAccountLink() {
                return myAccountLink;
            }

            public void setMyAccountLink(String myAccountLink) {
                this.myAccountLink = myAccountLink;
            }

            public String getSpeedTestLink() {
                return speedTestLink;
            }

            public void setSpeedTestLink(String speedTestLink) {
                this.speedTestLink = speedTestLink;
            }

            public String getProbeUrl() {
                return probeUrl;
            }

            public void setProbeUrl(String probeUrl) {
                this.probeUrl = probeUrl;
            }

            public String getExpirationCheckIntervalMin() {
                return expirationCheckIntervalMin;
            }

            public void setExpirationCheckIntervalMin(String expirationCheckIntervalMin) {
                this.expirationCheckIntervalMin = expirationCheckIntervalMin;
            }

            public ArrayList<String> getMirrorDomainCountries() {
                return mirrorDomainCountries;
            }

            /**
             * Stores the caller's list itself, so later changes the caller makes to that list show
             * up through getMirrorDomainCountries as well.
             */
            public void setMirrorDomainCountries(ArrayList<String> mirrorDomainCountries) {
                this.mirrorDomainCountries = mirrorDomainCountries;
            }

            public String getAccessibleMirrorDomain() {
                return accessibleMirrorDomain;
            }

            public void setAccessibleMirrorDomain(String accessibleMirrorDomain) {
                this.accessibleMirrorDomain = accessibleMirrorDomain;
            }

            /**
             * Independent of mirrorDomainName and accessibleDomain. No accessor derives one from
             * another, so each must be supplied on its own.
             */
            private String accessibleMirrorDomain;

            public String getNewLinkSignupFreeTrial() {
                return newLinkSignupFreeTrial;
            }

            public void setNewLinkSignupFreeTrial(String newLinkSignupFreeTrial) {
                this.newLinkSignupFreeTrial = newLinkSignupFreeTrial;
            }

            public String getServerCertificateCommonName() {
                return serverCertificateCommonName;
            }

            public void setServerCertificateCommonName(String serverCertificateCommonName) {
                this.serverCertificateCommonName = serverCertificateCommonName;
            }

            public String getPricingcoupon() {
                return pricingcoupon;
            }

            public void setPricingcoupon(String pricingcoupon) {
                this.pricingcoupon = pricingcoupon;
            }

            public String getDNSResolverSecondary() {
                return DNSResolverSecondary;
            }

            public void setDNSResolverSecondary(String DNSResolverSecondary) {
                this.DNSResolverSecondary = DNSResolverSecondary;
            }

            public String getFooterLinkedText() {
                return footerLinkedText;
            }

            public void setFooterLinkedText(String footerLinkedText) {
                this.footerLinkedText = footerLinkedText;
            }

            public String getLinkChromeBonusRefer() {
                return linkChromeBonusRefer;
            }

            public void setLinkChromeBonusRefer(String linkChromeBonusRefer) {
                this.linkChromeBonusRefer = linkChromeBonusRefer;
            }

            public String getIos_enable_inapp_subscriptions() {
                return ios_enable_inapp_subscriptions;
            }

            public void setIos_enable_inapp_subscriptions(String ios_enable_inapp_subscriptions) {
                this.ios_enable_inapp_subscriptions = ios_enable_inapp_subscriptions;
            }

            public String getLatestWinVersionDownloadLink() {
                return latestWinVersionDownloadLink;
            }

            public void setLatestWinVersionDownloadLink(String latestWinVersionDownloadLink) {
                this.latestWinVersionDownloadLink = latestWinVersionDownloadLink;
            }

            public String getUpgradePeriodicTestMin() {
                return upgradePeriodicTestMin;
            }

            public void setUpgradePeriodicTestMin(String upgradePeriodicTestMin) {
                this.upgradePeriodicTestMin = upgradePeriodicTestMin;
            }

            public String getAndroidInternetLockDefaultValue() {
                return androidInternetLockDefaultValue;
            }

            public void setAndroidInternetLockDefaultValue(String androidInternetLockDefaultValue) {
                this.androidInternetLockDefaultValue = androidInternetLockDefaultValue;
            }

            public String getShareLink() {
                return shareLink;
            }

            public void setShareLink(String shareLink) {
                this.shareLink = shareLink;
            }

            private String shareLink;

            public String getBluesnapCSEkey() {
                return bluesnapCSEkey;
            }

            public void setBluesnapCSEkey(String bluesnapCSEkey) {
                this.bluesnapCSEkey = bluesnapCSEkey;
            }

            public String getDNSResolver() {
                return DNSResolver;
            }

            public void setDNSResolver(String DNSResolver) {
                this.DNSResolver = DNSResolver;
            }

            /**
             * A single string despite the plural name. Nothing here splits it, so any list it
             * holds arrives as one piece of text.
             */
            public String getDomainNames() {
                return domainNames;
            }

            public void setDomainNames(String domainNames) {
                this.domainNames = domainNames;
            }

            public String getLinkTermsOfUse() {
                return linkTermsOfUse;
            }

            public void setLinkTermsOfUse(String linkTermsOfUse) {
                this.linkTermsOfUse = linkTermsOfUse;
            }

            public String getAnalyticsBaseLink() {
                return analyticsBaseLink;
            }

            public void setAnalyticsBaseLink(String analyticsBaseLink) {
                this.analyticsBaseLink = analyticsBaseLink;
            }


            public String getURBROWSERlinkChromeBonusRefer() {
                return URBROWSERlinkChromeBonusRefer;
            }

            public void setURBROWSERlinkChromeBonusRefer(String URBROWSERlinkChromeBonusRefer) {
                this.URBROWSERlinkChromeBonusRefer = URBROWSERlinkChromeBonusRefer;
            }

            public String getIosAppStoreApplicationID() {
                return iosAppStoreApplicationID;
            }

            public void setIosAppStoreApplicationID(String iosAppStoreApplicationID) {
                this.iosAppStoreApplicationID = iosAppStoreApplicationID;
            }

            public String getMirrorDomainName() {
                return mirrorDomainName;
            }

            public void setMirrorDomainName(String mirrorDomainName) {
                this.mirrorDomainName = mirrorDomainName;
            }

            public String getLinkChromeBonusTwitter() {
                return linkChromeBonusTwitter;
            }

            public void setLinkChromeBonusTwitter(String linkChromeBonusTwitter) {
                this.linkChromeBonusTwitter = linkChromeBonusTwitter;
            }

            public String getVpnServersDomainSuffix() {
                return vpnServersDomainSuffix;
            }

            public void setVpnServersDomainSuffix(String vpnServersDomainSuffix) {
                this.vpnServersDomainSuffix = vpnServersDomainSuffix;
            }

            // Falls back to a default site when no upgrade link is configured
            public String getUpgradeLink() {
                // Only null triggers the fallback. An unset field yields the fixed link, an empty
                // string "" is returned as "", and a configured value passes through unchanged.
                // The field itself keeps null, so calling setUpgradeLink(null) brings the fallback
                // back.
                return upgradeLink == null ? "https://provider.example" : upgradeLink;
            }

            public void setUpgradeLink(String upgradeLink) {
                this.upgradeLink = upgradeLink;
            }

            public String getDisableFreeTrialRegistration() {
                return DisableFreeTrialRegistration;
            }

            /**
             * Same pattern as setProxyDefaultId. The lowercase parameter cannot shadow the
             * capitalised field, so the bare field name is the target without this.
             */
            public void setDisableFreeTrialRegistration(String disableFreeTrialRegistration) {
                DisableFreeTrialRegistration = disableFreeTrialRegistration;
            }

            public String getApi_pricing_endpoint() {
                return api_pricing_endpoint;
            }

            public void setApi_pricing_endpoint(String api_pricing_endpoint) {
                this.api_pricing_endpoint = api_pricing_endpoint;
            }

            public String getAbTestConfig_protocolsOrder() {
                return abTestConfig_protocolsOrder;
            }

            public void setAbTestConfig_protocolsOrder(String abTestConfig_protocolsOrder) {
                this.abTestConfig_protocolsOrder = abTestConfig_protocolsOrder;
            }

            public String getLatestWinVersion() {
                return latestWinVersion;
            }

            public void setLatestWinVersion(String latestWinVersion) {
                this.latestWinVersion = latestWinVersion;
            }

            public String getLatestIOSVersion() {
                return latestIOSVersion;
            }

            public void setLatestIOSVersion(String latestIOSVersion) {
                this.latestIOSVersion = latestIOSVersion;
            }

            public String getFailureSupportRequestLink() {
                return failureSupportRequestLink;
            }

            public void setFailureSupportRequestLink(String failureSupportRequestLink) {
                this.failureSupportRequestLink = failureSupportRequestLink;
            }

            public String getAuthorizeForFreeTrialLink() {
                return authorizeForFreeTrialLink;
            }

            public void setAuthorizeForFreeTrialLink(String authorizeForFreeTrialLink) {
                this.authorizeForFreeTrialLink = authorizeForFreeTrialLink;
            }

            public String getViewInvoicesLink() {
                return viewInvoicesLink;
            }

            public void setViewInvoicesLink(String viewInvoicesLink) {
                this.viewInvoicesLink = viewInvoicesLink;
            }

            public String getProxyRealm() {
                return ProxyRealm;
            }

            /**
             * Assigns without this. for the same reason: proxyRealm and ProxyRealm are different
             * identifiers, because Java names are case-sensitive.
             */
            public void setProxyRealm(String proxyRealm) {
                ProxyRealm = proxyRealm;
            }

            public String getFooterGiftText() {
                return footerGiftText;
            }

            public void setFooterGiftText(String footerGiftText) {
                this.footerGiftText = footerGiftText;
            }

            public String getLinkChromeBonusRateUs() {
                return linkChromeBonusRateUs;
            }

            public void setLinkChromeBonusRateUs(String linkChromeBonusRateUs) {
                this.linkChromeBonusRateUs = linkChromeBonusRateUs;
            }

            public String getKnowledgebaseLink() {
                return knowledgebaseLink;
            }

            public void setKnowledgebaseLink(String knowledgebaseLink) {
                this.knowledgebaseLink = knowledgebaseLink;
            }

            public String getEditSubscriptionLink() {
                return editSubscriptionLink;
            }

            public void setEditSubscriptionLink(String editSubscriptionLink) {
                this.editSubscriptionLink = editSubscriptionLink;
            }

            public String getUrlPricingPage() {
                return urlPricingPage;
            }

            public void setUrlPricingPage(String urlPricingPage) {
                this.urlPricingPage = urlPricingPage;
            }

            public String getFooterLink() {
                return footerLink;
            }

            public void setFooterLink(String footerLink) {
                this.footerLink = footerLink;
            }

            public String getOpenvpnTemplate() {
                return openvpnTemplate;
            }

            public void setOpenvpnTemplate(String openvpnTemplate) {
                this.openvpnTemplate = openvpnTemplate;
            }

            public int getAccountRefreshInterval() {
                return accountRefreshInterval;
            }

            /**
             * Takes a primitive, so this setter cannot mark the value as absent again. Passing 0
             * leaves the same state as never calling it.
             */
            public void setAccountRefreshInterval(int accountRefreshInterval) {
                this.accountRefreshInterval = accountRefreshInterval;
            }

            public String getB_link_forgot_password() {
                return b_link_forgot_password;
            }

            public void setB_link_forgot_password(String b_link_forgot_password) {
                this.b_link_forgot_password = b_link_forgot_password;
            }

            public String getB_link_kb() {
                return b_link_kb;
            }

            public void setB_link_kb(String b_link_kb) {
                this.b_link_kb = b_link_kb;
            }

            public String getB_latest_win_ver() {
                return b_latest_win_ver;
            }

            public void setB_latest_win_ver(String b_latest_win_ver) {
                this.b_latest_win_ver = b_latest_win_ver;
            }

            public String getB_latest_mac_version() {
                return b_latest_mac_version;
            }

            public void setB_latest_mac_version(String b_latest_mac_version) {
                this.b_latest_mac_version = b_latest_mac_version;
            }

            public String getB_auto_update_osx() {
                return b_auto_update_osx;
            }

            public void setB_auto_update_osx(String b_auto_update_osx) {
                this.b_auto_update_osx = b_auto_update_osx;
            }

            public String getB_link_win_download() {
                return b_link_win_download;
            }

            public void setB_link_win_download(String b_link_win_download) {
                this.b_link_win_download = b_link_win_download;
            }

            public String getB_link_privacy() {
                return b_link_privacy;
            }

            public void setB_link_privacy(String b_link_privacy) {
                this.b_link_privacy = b_link_privacy;
            }

            public String getB_link_tos() {
                return b_link_tos;
            }

            public void setB_link_tos(String b_link_tos) {
                this.b_link_tos = b_link_tos;
            }

            public String getB_link_change_email() {
                return b_link_change_email;
            }

            public void setB_link_change_email(String b_link_change_email) {
                this.b_link_change_email = b_link_change_email;
            }

            private String b_link_change_email;

            public String getWr_link_kb() {
                return wr_link_kb;
            }

            public void setWr_link_kb(String wr_link_kb) {
                this.wr_link_kb = wr_link_kb;
            }

            public String getWr_link_support_request() {
                return wr_link_support_request;
            }

            public void setWr_link_support_request(String wr_link_support_request) {
                this.wr_link_support_request = wr_link_support_request;
            }

            public String getWr_consumer_api_base_uri() {
                return wr_consumer_api_base_uri;
            }

            public void setWr_consumer_api_base_uri(String wr_consumer_api_base_uri) {
                this.wr_consumer_api_base_uri = wr_consumer_api_base_uri;
            }

            public String getWr_eula_api_base_uri() {
                return wr_eula_api_base_uri;
            }

            public void setWr_eula_api_base_uri(String wr_eula_api_base_uri) {
                this.wr_eula_api_base_uri = wr_eula_api_base_uri;
            }

            public String getWr_order_api_base_uri() {
                return wr_order_api_base_uri;
            }

            public void setWr_order_api_base_uri(String wr_order_api_base_uri) {
                this.wr_order_api_base_uri = wr_order_api_base_uri;
            }

            public String getWr_ga_consumer_api_base_uri() {
                return wr_ga_consumer_api_base_uri;
            }

            public void setWr_ga_consumer_api_base_uri(String wr_ga_consumer_api_base_uri) {
                this.wr_ga_consumer_api_base_uri = wr_ga_consumer_api_base_uri;
            }

            public String getWr_ga_eula_api_base_uri() {
                return wr_ga_eula_api_base_uri;
            }

            public void setWr_ga_eula_api_base_uri(String wr_ga_eula_api_base_uri) {
                this.wr_ga_eula_api_base_uri = wr_ga_eula_api_base_uri;
            }

            public String getWr_ga_order_api_base_uri() {
                return wr_ga_order_api_base_uri;
            }

            public void setWr_ga_order_api_base_uri(String wr_ga_order_api_base_uri) {
                this.wr_ga_order_api_base_uri = wr_ga_order_api_base_uri;
            }

            public String getWr_privacy_link() {
                return wr_privacy_link;
            }

            public void setWr_privacy_link(String wr_privacy_link) {
                this.wr_privacy_link = wr_privacy_link;
            }

            public String getWr_terms_link() {
                return wr_terms_link;
            }

            public void setWr_terms_link(String wr_terms_link) {
                this.wr_terms_link = wr_terms_link;
            }

            public String getWr_android_trial_sub1() {
                return wr_android_trial_sub1;
            }

            public void setWr_android_trial_sub1(String wr_android_trial_sub1) {
                this.wr_android_trial_sub1 = wr_android_trial_sub1;
            }

            public String getWr_android_trial_sub2() {
                return wr_android_trial_sub2;
            }

            public void setWr_android_trial_sub2(String wr_android_trial_sub2) {
                this.wr_android_trial_sub2 = wr_android_trial_sub2;
            }

            public String getWr_android_trial_sub3() {
                return wr_android_trial_sub3;
            }

            public void setWr_android_trial_sub3(String wr_android_trial_sub3) {
                this.wr_android_trial_sub3 = wr_android_trial_sub3;
            }

            public String getWr_android_trial_sub4() {
                return wr_android_trial_sub4;
            }

            public void setWr_android_trial_sub4(String wr_android_trial_sub4) {
                this.wr_android_trial_sub4 = wr_android_trial_sub4;
            }

            public String getWr_android_full_sub1() {
                return wr_android_full_sub1;
            }

            public void setWr_android_full_sub1(String wr_android_full_sub1) {
                this.wr_android_full_sub1 = wr_android_full_sub1;
            }

            public String getWr_android_full_sub2() {
                return wr_android_full_sub2;
            }

            public void setWr_android_full_sub2(String wr_android_full_sub2) {
                this.wr_android_full_sub2 = wr_android_full_sub2;
            }

            public String getWr_android_full_sub3() {
                return wr_android_full_sub3;
            }

            public void setWr_android_full_sub3(String wr_android_full_sub3) {
                this.wr_android_full_sub3 = wr_android_full_sub3;
            }

            public String getWr_android_full_sub4() {
                return wr_android_full_sub4;
            }

            public void setWr_android_full_sub4(String wr_android_full_sub4) {
                this.wr_android_full_sub4 = wr_android_full_sub4;
            }

            public String getB_link_forgot_workspace() {
                return b_link_forgot_workspace;
            }

            public void setB_link_forgot_workspace(String b_link_forgot_workspace) {
                this.b_link_forgot_workspace = b_link_forgot_workspace;
            }

            /**
             * This getter and the five after it that have no setter read fields that, being
             * private, can only be written by code inside ConfigResponse or by reflection. No
             * method here writes them, so unless they are filled reflectively they return null.
             */
            public String getWr_link_kb_ja() {
                return wr_link_kb_ja;
            }

            public String getWr_terms_link_ja() {
                return wr_terms_link_ja;
            }

            public String getWr_privacy_link_ja() {
                return wr_privacy_link_ja;
            }

            public String getWr_link_support_request_ja() {
                return wr_link_support_request_ja;
            }

            public String getWr_link_needhelp() {
                return wr_link_needhelp;
            }

            public String getWr_link_needhelp_ja() {
                return wr_link_needhelp_ja;
            }

            /**
             * Has no members and, unlike Data and Config, does not implement Serializable. As an
             * inner class of Config, each instance is tied to a Config and is created as
             * config.new FooterIcon().
             */
            public class FooterIcon {

            }

            // Defaults to 5 minutes when the value is not configured
            public int getB_and_appsettings_poll_minutes() {
                // Worked cases: unset (null) returns 5, a stored 15 returns 15, and a stored 0
                // returns 0, because only null is replaced. The Integer is unboxed on return,
                // which is why the null check must come before it.
                return b_and_appsettings_poll_minutes == null ? 5 : b_and_appsettings_poll_minutes;
            }

            /**
             * Accepts a primitive int, which is boxed into the Integer field. After any call to
             * this setter the field is no longer null through this class, so the default of 5
             * stops applying.
             */
            public void setB_and_appsettings_poll_minutes(int b_and_appsettings_poll_minutes) {
                this.b_and_appsettings_poll_minutes = b_and_appsettings_poll_minutes;
            }

            /**
             * Independent of getOpenvpnTemplate. Neither getter falls back to the other, so a
             * caller has to check each one for null separately.
             */
            public String getJ2_openvpnTemplate() {
                return j2_openvpnTemplate;
            }

            public void setJ2_openvpnTemplate(String j2_openvpnTemplate) {
                this.j2_openvpnTemplate = j2_openvpnTemplate;
            }
        }
    }

}
