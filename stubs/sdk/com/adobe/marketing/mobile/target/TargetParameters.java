// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry): Target request parameters, none of which the app sets.
package com.adobe.marketing.mobile.target;

public class TargetParameters {
}
