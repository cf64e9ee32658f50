// Stand-in for the ad SDK: details of a shown ad (network, price, creative, type, url, deep link).
package adinfo;

public class AdExtraInfo {
    public String adn;
    public String adp;
    public String adc;
    public String adt;
    public String adu;
    public String addl;
}
