package com.norvelin.skysafari;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The built-in locations the location settings offer, in groups. Group 0 stands for the user's own
 * observing sites, which live in the user's data (ObservingSitesFragment lists them) and hold no
 * entries here. Each other group is a contiguous block of locations, sorted by name, so that group
 * g covers getLocationGroupStart(g) up to getLocationGroupStart(g) + getLocationGroupCount(g) - 1.
 *
 * The places are the principal cities of the time zone database (one per time zone and country),
 * grouped by the region of their time zone. A location's time zone is its zone's standard
 * (raw) offset; its altitude is not known and is 0.
 */
public class LocationData {

    /** Name of group 0, the user's observing sites. */
    public static final String OBSERVING_SITES_GROUP_NAME = "Observing Sites";

    /** Region of a time zone ID (its first part) and the group name shown for it. */
    private static final String[][] REGION_NAMES = {
        {"Africa", "Africa"},
        {"America", "Americas"},
        {"Antarctica", "Antarctica"},
        {"Arctic", "Arctic"},
        {"Asia", "Asia"},
        {"Atlantic", "Atlantic Ocean"},
        {"Australia", "Australia"},
        {"Europe", "Europe"},
        {"Indian", "Indian Ocean"},
        {"Pacific", "Pacific Ocean"},
    };

    /** "time zone ID|country|latitude|longitude" in degrees, sorted by region and city. */
    private static final String[] PLACES = {
        "Africa/Abidjan|Côte d’Ivoire|5.3167|-4.0333",
        "Africa/Accra|Ghana|5.5500|-0.2167",
        "Africa/Addis_Ababa|Ethiopia|9.0333|38.7000",
        "Africa/Algiers|Algeria|36.7833|3.0500",
        "Africa/Asmara|Eritrea|15.3333|38.8833",
        "Africa/Bamako|Mali|12.6500|-8.0000",
        "Africa/Bangui|Central African Rep.|4.3667|18.5833",
        "Africa/Banjul|Gambia|13.4667|-16.6500",
        "Africa/Bissau|Guinea-Bissau|11.8500|-15.5833",
        "Africa/Blantyre|Malawi|-15.7833|35.0000",
        "Africa/Brazzaville|Congo (Rep.)|-4.2667|15.2833",
        "Africa/Bujumbura|Burundi|-3.3833|29.3667",
        "Africa/Cairo|Egypt|30.0500|31.2500",
        "Africa/Casablanca|Morocco|33.6500|-7.5833",
        "Africa/Ceuta|Spain|35.8833|-5.3167",
        "Africa/Conakry|Guinea|9.5167|-13.7167",
        "Africa/Dakar|Senegal|14.6667|-17.4333",
        "Africa/Dar_es_Salaam|Tanzania|-6.8000|39.2833",
        "Africa/Djibouti|Djibouti|11.6000|43.1500",
        "Africa/Douala|Cameroon|4.0500|9.7000",
        "Africa/El_Aaiun|Western Sahara|27.1500|-13.2000",
        "Africa/Freetown|Sierra Leone|8.5000|-13.2500",
        "Africa/Gaborone|Botswana|-24.6500|25.9167",
        "Africa/Harare|Zimbabwe|-17.8333|31.0500",
        "Africa/Johannesburg|South Africa|-26.2500|28.0000",
        "Africa/Juba|South Sudan|4.8500|31.6167",
        "Africa/Kampala|Uganda|0.3167|32.4167",
        "Africa/Khartoum|Sudan|15.6000|32.5333",
        "Africa/Kigali|Rwanda|-1.9500|30.0667",
        "Africa/Kinshasa|Congo (Dem. Rep.)|-4.3000|15.3000",
        "Africa/Lagos|Nigeria|6.4500|3.4000",
        "Africa/Libreville|Gabon|0.3833|9.4500",
        "Africa/Lome|Togo|6.1333|1.2167",
        "Africa/Luanda|Angola|-8.8000|13.2333",
        "Africa/Lubumbashi|Congo (Dem. Rep.)|-11.6667|27.4667",
        "Africa/Lusaka|Zambia|-15.4167|28.2833",
        "Africa/Malabo|Equatorial Guinea|3.7500|8.7833",
        "Africa/Maputo|Mozambique|-25.9667|32.5833",
        "Africa/Maseru|Lesotho|-29.4667|27.5000",
        "Africa/Mbabane|Eswatini (Swaziland)|-26.3000|31.1000",
        "Africa/Mogadishu|Somalia|2.0667|45.3667",
        "Africa/Monrovia|Liberia|6.3000|-10.7833",
        "Africa/Nairobi|Kenya|-1.2833|36.8167",
        "Africa/Ndjamena|Chad|12.1167|15.0500",
        "Africa/Niamey|Niger|13.5167|2.1167",
        "Africa/Nouakchott|Mauritania|18.1000|-15.9500",
        "Africa/Ouagadougou|Burkina Faso|12.3667|-1.5167",
        "Africa/Porto-Novo|Benin|6.4833|2.6167",
        "Africa/Sao_Tome|Sao Tome & Principe|0.3333|6.7333",
        "Africa/Tripoli|Libya|32.9000|13.1833",
        "Africa/Tunis|Tunisia|36.8000|10.1833",
        "Africa/Windhoek|Namibia|-22.5667|17.1000",
        "America/Adak|United States|51.8800|-176.6581",
        "America/Anchorage|United States|61.2181|-149.9003",
        "America/Anguilla|Anguilla|18.2000|-63.0667",
        "America/Antigua|Antigua & Barbuda|17.0500|-61.8000",
        "America/Araguaina|Brazil|-7.2000|-48.2000",
        "America/Aruba|Aruba|12.5000|-69.9667",
        "America/Asuncion|Paraguay|-25.2667|-57.6667",
        "America/Atikokan|Canada|48.7586|-91.6217",
        "America/Bahia|Brazil|-12.9833|-38.5167",
        "America/Bahia_Banderas|Mexico|20.8000|-105.2500",
        "America/Barbados|Barbados|13.1000|-59.6167",
        "America/Belem|Brazil|-1.4500|-48.4833",
        "America/Belize|Belize|17.5000|-88.2000",
        "America/North_Dakota/Beulah|United States|47.2642|-101.7778",
        "America/Blanc-Sablon|Canada|51.4167|-57.1167",
        "America/Boa_Vista|Brazil|2.8167|-60.6667",
        "America/Bogota|Colombia|4.6000|-74.0833",
        "America/Boise|United States|43.6136|-116.2025",
        "America/Argentina/Buenos_Aires|Argentina|-34.6000|-58.4500",
        "America/Cambridge_Bay|Canada|69.1139|-105.0528",
        "America/Campo_Grande|Brazil|-20.4500|-54.6167",
        "America/Cancun|Mexico|21.0833|-86.7667",
        "America/Caracas|Venezuela|10.5000|-66.9333",
        "America/Argentina/Catamarca|Argentina|-28.4667|-65.7833",
        "America/Cayenne|French Guiana|4.9333|-52.3333",
        "America/Cayman|Cayman Islands|19.3000|-81.3833",
        "America/North_Dakota/Center|United States|47.1164|-101.2992",
        "America/Chicago|United States|41.8500|-87.6500",
        "America/Chihuahua|Mexico|28.6333|-106.0833",
        "America/Ciudad_Juarez|Mexico|31.7333|-106.4833",
        "America/Argentina/Cordoba|Argentina|-31.4000|-64.1833",
        "America/Costa_Rica|Costa Rica|9.9333|-84.0833",
        "America/Coyhaique|Chile|-45.5667|-72.0667",
        "America/Creston|Canada|49.1000|-116.5167",
        "America/Cuiaba|Brazil|-15.5833|-56.0833",
        "America/Curacao|Curaçao|12.1833|-69.0000",
        "America/Danmarkshavn|Greenland|76.7667|-18.6667",
        "America/Dawson|Canada|64.0667|-139.4167",
        "America/Dawson_Creek|Canada|55.7667|-120.2333",
        "America/Denver|United States|39.7392|-104.9842",
        "America/Detroit|United States|42.3314|-83.0458",
        "America/Dominica|Dominica|15.3000|-61.4000",
        "America/Edmonton|Canada|53.5500|-113.4667",
        "America/Eirunepe|Brazil|-6.6667|-69.8667",
        "America/El_Salvador|El Salvador|13.7000|-89.2000",
        "America/Fort_Nelson|Canada|58.8000|-122.7000",
        "America/Fortaleza|Brazil|-3.7167|-38.5000",
        "America/Glace_Bay|Canada|46.2000|-59.9500",
        "America/Goose_Bay|Canada|53.3333|-60.4167",
        "America/Grand_Turk|Turks & Caicos Is|21.4667|-71.1333",
        "America/Grenada|Grenada|12.0500|-61.7500",
        "America/Guadeloupe|Guadeloupe|16.2333|-61.5333",
        "America/Guatemala|Guatemala|14.6333|-90.5167",
        "America/Guayaquil|Ecuador|-2.1667|-79.8333",
        "America/Guyana|Guyana|6.8000|-58.1667",
        "America/Halifax|Canada|44.6500|-63.6000",
        "America/Havana|Cuba|23.1333|-82.3667",
        "America/Hermosillo|Mexico|29.0667|-110.9667",
        "America/Indiana/Indianapolis|United States|39.7683|-86.1581",
        "America/Inuvik|Canada|68.3497|-133.7167",
        "America/Iqaluit|Canada|63.7333|-68.4667",
        "America/Jamaica|Jamaica|17.9681|-76.7933",
        "America/Argentina/Jujuy|Argentina|-24.1833|-65.3000",
        "America/Juneau|United States|58.3019|-134.4197",
        "America/Indiana/Knox|United States|41.2958|-86.6250",
        "America/Kralendijk|Caribbean NL|12.1508|-68.2767",
        "America/La_Paz|Bolivia|-16.5000|-68.1500",
        "America/Argentina/La_Rioja|Argentina|-29.4333|-66.8500",
        "America/Lima|Peru|-12.0500|-77.0500",
        "America/Los_Angeles|United States|34.0522|-118.2428",
        "America/Kentucky/Louisville|United States|38.2542|-85.7594",
        "America/Lower_Princes|St Maarten (Dutch)|18.0514|-63.0472",
        "America/Maceio|Brazil|-9.6667|-35.7167",
        "America/Managua|Nicaragua|12.1500|-86.2833",
        "America/Manaus|Brazil|-3.1333|-60.0167",
        "America/Indiana/Marengo|United States|38.3756|-86.3447",
        "America/Marigot|St Martin (French)|18.0667|-63.0833",
        "America/Martinique|Martinique|14.6000|-61.0833",
        "America/Matamoros|Mexico|25.8333|-97.5000",
        "America/Mazatlan|Mexico|23.2167|-106.4167",
        "America/Argentina/Mendoza|Argentina|-32.8833|-68.8167",
        "America/Menominee|United States|45.1078|-87.6142",
        "America/Merida|Mexico|20.9667|-89.6167",
        "America/Metlakatla|United States|55.1269|-131.5764",
        "America/Mexico_City|Mexico|19.4000|-99.1500",
        "America/Miquelon|St Pierre & Miquelon|47.0500|-56.3333",
        "America/Moncton|Canada|46.1000|-64.7833",
        "America/Monterrey|Mexico|25.6667|-100.3167",
        "America/Montevideo|Uruguay|-34.9092|-56.2125",
        "America/Kentucky/Monticello|United States|36.8297|-84.8492",
        "America/Montserrat|Montserrat|16.7167|-62.2167",
        "America/Nassau|Bahamas|25.0833|-77.3500",
        "America/North_Dakota/New_Salem|United States|46.8450|-101.4108",
        "America/New_York|United States|40.7142|-74.0064",
        "America/Nome|United States|64.5011|-165.4064",
        "America/Noronha|Brazil|-3.8500|-32.4167",
        "America/Nuuk|Greenland|64.1833|-51.7333",
        "America/Ojinaga|Mexico|29.5667|-104.4167",
        "America/Panama|Panama|8.9667|-79.5333",
        "America/Paramaribo|Suriname|5.8333|-55.1667",
        "America/Indiana/Petersburg|United States|38.4919|-87.2786",
        "America/Phoenix|United States|33.4483|-112.0733",
        "America/Port_of_Spain|Trinidad & Tobago|10.6500|-61.5167",
        "America/Port-au-Prince|Haiti|18.5333|-72.3333",
        "America/Porto_Velho|Brazil|-8.7667|-63.9000",
        "America/Puerto_Rico|Puerto Rico|18.4683|-66.1061",
        "America/Punta_Arenas|Chile|-53.1500|-70.9167",
        "America/Rankin_Inlet|Canada|62.8167|-92.0831",
        "America/Recife|Brazil|-8.0500|-34.9000",
        "America/Regina|Canada|50.4000|-104.6500",
        "America/Resolute|Canada|74.6956|-94.8292",
        "America/Rio_Branco|Brazil|-9.9667|-67.8000",
        "America/Argentina/Rio_Gallegos|Argentina|-51.6333|-69.2167",
        "America/Argentina/Salta|Argentina|-24.7833|-65.4167",
        "America/Argentina/San_Juan|Argentina|-31.5333|-68.5167",
        "America/Argentina/San_Luis|Argentina|-33.3167|-66.3500",
        "America/Santarem|Brazil|-2.4333|-54.8667",
        "America/Santiago|Chile|-33.4500|-70.6667",
        "America/Santo_Domingo|Dominican Republic|18.4667|-69.9000",
        "America/Sao_Paulo|Brazil|-23.5333|-46.6167",
        "America/Scoresbysund|Greenland|70.4833|-21.9667",
        "America/Sitka|United States|57.1764|-135.3019",
        "America/St_Barthelemy|St Barthelemy|17.8833|-62.8500",
        "America/St_Johns|Canada|47.5667|-52.7167",
        "America/St_Kitts|St Kitts & Nevis|17.3000|-62.7167",
        "America/St_Lucia|St Lucia|14.0167|-61.0000",
        "America/St_Thomas|Virgin Islands (US)|18.3500|-64.9333",
        "America/St_Vincent|St Vincent|13.1500|-61.2333",
        "America/Swift_Current|Canada|50.2833|-107.8333",
        "America/Tegucigalpa|Honduras|14.1000|-87.2167",
        "America/Indiana/Tell_City|United States|37.9531|-86.7614",
        "America/Thule|Greenland|76.5667|-68.7833",
        "America/Tijuana|Mexico|32.5333|-117.0167",
        "America/Toronto|Canada|43.6500|-79.3833",
        "America/Tortola|Virgin Islands (UK)|18.4500|-64.6167",
        "America/Argentina/Tucuman|Argentina|-26.8167|-65.2167",
        "America/Argentina/Ushuaia|Argentina|-54.8000|-68.3000",
        "America/Vancouver|Canada|49.2667|-123.1167",
        "America/Indiana/Vevay|United States|38.7478|-85.0672",
        "America/Indiana/Vincennes|United States|38.6772|-87.5286",
        "America/Whitehorse|Canada|60.7167|-135.0500",
        "America/Indiana/Winamac|United States|41.0514|-86.6031",
        "America/Winnipeg|Canada|49.8833|-97.1500",
        "America/Yakutat|United States|59.5469|-139.7272",
        "Antarctica/Casey|Antarctica|-66.2833|110.5167",
        "Antarctica/Davis|Antarctica|-68.5833|77.9667",
        "Antarctica/DumontDUrville|Antarctica|-66.6667|140.0167",
        "Antarctica/Macquarie|Australia|-54.5000|158.9500",
        "Antarctica/Mawson|Antarctica|-67.6000|62.8833",
        "Antarctica/McMurdo|Antarctica|-77.8333|166.6000",
        "Antarctica/Palmer|Antarctica|-64.8000|-64.1000",
        "Antarctica/Rothera|Antarctica|-67.5667|-68.1333",
        "Antarctica/Syowa|Antarctica|-69.0061|39.5900",
        "Antarctica/Troll|Antarctica|-72.0114|2.5350",
        "Antarctica/Vostok|Antarctica|-78.4000|106.9000",
        "Arctic/Longyearbyen|Svalbard & Jan Mayen|78.0000|16.0000",
        "Asia/Aden|Yemen|12.7500|45.2000",
        "Asia/Almaty|Kazakhstan|43.2500|76.9500",
        "Asia/Amman|Jordan|31.9500|35.9333",
        "Asia/Anadyr|Russia|64.7500|177.4833",
        "Asia/Aqtau|Kazakhstan|44.5167|50.2667",
        "Asia/Aqtobe|Kazakhstan|50.2833|57.1667",
        "Asia/Ashgabat|Turkmenistan|37.9500|58.3833",
        "Asia/Atyrau|Kazakhstan|47.1167|51.9333",
        "Asia/Baghdad|Iraq|33.3500|44.4167",
        "Asia/Bahrain|Bahrain|26.3833|50.5833",
        "Asia/Baku|Azerbaijan|40.3833|49.8500",
        "Asia/Bangkok|Thailand|13.7500|100.5167",
        "Asia/Barnaul|Russia|53.3667|83.7500",
        "Asia/Beirut|Lebanon|33.8833|35.5000",
        "Asia/Bishkek|Kyrgyzstan|42.9000|74.6000",
        "Asia/Brunei|Brunei|4.9333|114.9167",
        "Asia/Chita|Russia|52.0500|113.4667",
        "Asia/Colombo|Sri Lanka|6.9333|79.8500",
        "Asia/Damascus|Syria|33.5000|36.3000",
        "Asia/Dhaka|Bangladesh|23.7167|90.4167",
        "Asia/Dili|East Timor|-8.5500|125.5833",
        "Asia/Dubai|United Arab Emirates|25.3000|55.3000",
        "Asia/Dushanbe|Tajikistan|38.5833|68.8000",
        "Asia/Famagusta|Cyprus|35.1167|33.9500",
        "Asia/Gaza|Palestine|31.5000|34.4667",
        "Asia/Hebron|Palestine|31.5333|35.0950",
        "Asia/Ho_Chi_Minh|Vietnam|10.7500|106.6667",
        "Asia/Hong_Kong|Hong Kong|22.2833|114.1500",
        "Asia/Hovd|Mongolia|48.0167|91.6500",
        "Asia/Irkutsk|Russia|52.2667|104.3333",
        "Asia/Jakarta|Indonesia|-6.1667|106.8000",
        "Asia/Jayapura|Indonesia|-2.5333|140.7000",
        "Asia/Jerusalem|Israel|31.7806|35.2239",
        "Asia/Kabul|Afghanistan|34.5167|69.2000",
        "Asia/Kamchatka|Russia|53.0167|158.6500",
        "Asia/Karachi|Pakistan|24.8667|67.0500",
        "Asia/Kathmandu|Nepal|27.7167|85.3167",
        "Asia/Khandyga|Russia|62.6564|135.5539",
        "Asia/Kolkata|India|22.5333|88.3667",
        "Asia/Krasnoyarsk|Russia|56.0167|92.8333",
        "Asia/Kuala_Lumpur|Malaysia|3.1667|101.7000",
        "Asia/Kuching|Malaysia|1.5500|110.3333",
        "Asia/Kuwait|Kuwait|29.3333|47.9833",
        "Asia/Macau|Macau|22.1972|113.5417",
        "Asia/Magadan|Russia|59.5667|150.8000",
        "Asia/Makassar|Indonesia|-5.1167|119.4000",
        "Asia/Manila|Philippines|14.5867|120.9678",
        "Asia/Muscat|Oman|23.6000|58.5833",
        "Asia/Nicosia|Cyprus|35.1667|33.3667",
        "Asia/Novokuznetsk|Russia|53.7500|87.1167",
        "Asia/Novosibirsk|Russia|55.0333|82.9167",
        "Asia/Omsk|Russia|55.0000|73.4000",
        "Asia/Oral|Kazakhstan|51.2167|51.3500",
        "Asia/Phnom_Penh|Cambodia|11.5500|104.9167",
        "Asia/Pontianak|Indonesia|-0.0333|109.3333",
        "Asia/Pyongyang|Korea (North)|39.0167|125.7500",
        "Asia/Qatar|Qatar|25.2833|51.5333",
        "Asia/Qostanay|Kazakhstan|53.2000|63.6167",
        "Asia/Qyzylorda|Kazakhstan|44.8000|65.4667",
        "Asia/Riyadh|Saudi Arabia|24.6333|46.7167",
        "Asia/Sakhalin|Russia|46.9667|142.7000",
        "Asia/Samarkand|Uzbekistan|39.6667|66.8000",
        "Asia/Seoul|Korea (South)|37.5500|126.9667",
        "Asia/Shanghai|China|31.2333|121.4667",
        "Asia/Singapore|Singapore|1.2833|103.8500",
        "Asia/Srednekolymsk|Russia|67.4667|153.7167",
        "Asia/Taipei|Taiwan|25.0500|121.5000",
        "Asia/Tashkent|Uzbekistan|41.3333|69.3000",
        "Asia/Tbilisi|Georgia|41.7167|44.8167",
        "Asia/Tehran|Iran|35.6667|51.4333",
        "Asia/Thimphu|Bhutan|27.4667|89.6500",
        "Asia/Tokyo|Japan|35.6544|139.7447",
        "Asia/Tomsk|Russia|56.5000|84.9667",
        "Asia/Ulaanbaatar|Mongolia|47.9167|106.8833",
        "Asia/Urumqi|China|43.8000|87.5833",
        "Asia/Ust-Nera|Russia|64.5603|143.2267",
        "Asia/Vientiane|Laos|17.9667|102.6000",
        "Asia/Vladivostok|Russia|43.1667|131.9333",
        "Asia/Yakutsk|Russia|62.0000|129.6667",
        "Asia/Yangon|Myanmar (Burma)|16.7833|96.1667",
        "Asia/Yekaterinburg|Russia|56.8500|60.6000",
        "Asia/Yerevan|Armenia|40.1833|44.5000",
        "Atlantic/Azores|Portugal|37.7333|-25.6667",
        "Atlantic/Bermuda|Bermuda|32.2833|-64.7667",
        "Atlantic/Canary|Spain|28.1000|-15.4000",
        "Atlantic/Cape_Verde|Cape Verde|14.9167|-23.5167",
        "Atlantic/Faroe|Faroe Islands|62.0167|-6.7667",
        "Atlantic/Madeira|Portugal|32.6333|-16.9000",
        "Atlantic/Reykjavik|Iceland|64.1500|-21.8500",
        "Atlantic/South_Georgia|South Georgia & the South Sandwich Islands|-54.2667|-36.5333",
        "Atlantic/St_Helena|St Helena|-15.9167|-5.7000",
        "Atlantic/Stanley|Falkland Islands|-51.7000|-57.8500",
        "Australia/Adelaide|Australia|-34.9167|138.5833",
        "Australia/Brisbane|Australia|-27.4667|153.0333",
        "Australia/Broken_Hill|Australia|-31.9500|141.4500",
        "Australia/Darwin|Australia|-12.4667|130.8333",
        "Australia/Eucla|Australia|-31.7167|128.8667",
        "Australia/Hobart|Australia|-42.8833|147.3167",
        "Australia/Lindeman|Australia|-20.2667|149.0000",
        "Australia/Lord_Howe|Australia|-31.5500|159.0833",
        "Australia/Melbourne|Australia|-37.8167|144.9667",
        "Australia/Perth|Australia|-31.9500|115.8500",
        "Australia/Sydney|Australia|-33.8667|151.2167",
        "Europe/Amsterdam|Netherlands|52.3667|4.9000",
        "Europe/Andorra|Andorra|42.5000|1.5167",
        "Europe/Astrakhan|Russia|46.3500|48.0500",
        "Europe/Athens|Greece|37.9667|23.7167",
        "Europe/Belgrade|Serbia|44.8333|20.5000",
        "Europe/Berlin|Germany|52.5000|13.3667",
        "Europe/Bratislava|Slovakia|48.1500|17.1167",
        "Europe/Brussels|Belgium|50.8333|4.3333",
        "Europe/Bucharest|Romania|44.4333|26.1000",
        "Europe/Budapest|Hungary|47.5000|19.0833",
        "Europe/Busingen|Germany|47.7000|8.6833",
        "Europe/Chisinau|Moldova|47.0000|28.8333",
        "Europe/Copenhagen|Denmark|55.6667|12.5833",
        "Europe/Dublin|Ireland|53.3333|-6.2500",
        "Europe/Gibraltar|Gibraltar|36.1333|-5.3500",
        "Europe/Guernsey|Guernsey|49.4547|-2.5361",
        "Europe/Helsinki|Finland|60.1667|24.9667",
        "Europe/Isle_of_Man|Isle of Man|54.1500|-4.4667",
        "Europe/Istanbul|Turkey|41.0167|28.9667",
        "Europe/Jersey|Jersey|49.1836|-2.1067",
        "Europe/Kaliningrad|Russia|54.7167|20.5000",
        "Europe/Kirov|Russia|58.6000|49.6500",
        "Europe/Kyiv|Ukraine|50.4333|30.5167",
        "Europe/Lisbon|Portugal|38.7167|-9.1333",
        "Europe/Ljubljana|Slovenia|46.0500|14.5167",
        "Europe/London|Britain (UK)|51.5083|-0.1253",
        "Europe/Luxembourg|Luxembourg|49.6000|6.1500",
        "Europe/Madrid|Spain|40.4000|-3.6833",
        "Europe/Malta|Malta|35.9000|14.5167",
        "Europe/Mariehamn|Åland Islands|60.1000|19.9500",
        "Europe/Minsk|Belarus|53.9000|27.5667",
        "Europe/Monaco|Monaco|43.7000|7.3833",
        "Europe/Moscow|Russia|55.7558|37.6178",
        "Europe/Oslo|Norway|59.9167|10.7500",
        "Europe/Paris|France|48.8667|2.3333",
        "Europe/Podgorica|Montenegro|42.4333|19.2667",
        "Europe/Prague|Czech Republic|50.0833|14.4333",
        "Europe/Riga|Latvia|56.9500|24.1000",
        "Europe/Rome|Italy|41.9000|12.4833",
        "Europe/Samara|Russia|53.2000|50.1500",
        "Europe/San_Marino|San Marino|43.9167|12.4667",
        "Europe/Sarajevo|Bosnia & Herzegovina|43.8667|18.4167",
        "Europe/Saratov|Russia|51.5667|46.0333",
        "Europe/Simferopol|Ukraine|44.9500|34.1000",
        "Europe/Skopje|North Macedonia|41.9833|21.4333",
        "Europe/Sofia|Bulgaria|42.6833|23.3167",
        "Europe/Stockholm|Sweden|59.3333|18.0500",
        "Europe/Tallinn|Estonia|59.4167|24.7500",
        "Europe/Tirane|Albania|41.3333|19.8333",
        "Europe/Ulyanovsk|Russia|54.3333|48.4000",
        "Europe/Vaduz|Liechtenstein|47.1500|9.5167",
        "Europe/Vatican|Vatican City|41.9022|12.4531",
        "Europe/Vienna|Austria|48.2167|16.3333",
        "Europe/Vilnius|Lithuania|54.6833|25.3167",
        "Europe/Volgograd|Russia|48.7333|44.4167",
        "Europe/Warsaw|Poland|52.2500|21.0000",
        "Europe/Zagreb|Croatia|45.8000|15.9667",
        "Europe/Zurich|Switzerland|47.3833|8.5333",
        "Indian/Antananarivo|Madagascar|-18.9167|47.5167",
        "Indian/Chagos|British Indian Ocean Territory|-7.3333|72.4167",
        "Indian/Christmas|Christmas Island|-10.4167|105.7167",
        "Indian/Cocos|Cocos (Keeling) Islands|-12.1667|96.9167",
        "Indian/Comoro|Comoros|-11.6833|43.2667",
        "Indian/Kerguelen|French S. Terr.|-49.3528|70.2175",
        "Indian/Mahe|Seychelles|-4.6667|55.4667",
        "Indian/Maldives|Maldives|4.1667|73.5000",
        "Indian/Mauritius|Mauritius|-20.1667|57.5000",
        "Indian/Mayotte|Mayotte|-12.7833|45.2333",
        "Indian/Reunion|Réunion|-20.8667|55.4667",
        "Pacific/Apia|Samoa (western)|-13.8333|-171.7333",
        "Pacific/Auckland|New Zealand|-36.8667|174.7667",
        "Pacific/Bougainville|Papua New Guinea|-6.2167|155.5667",
        "Pacific/Chatham|New Zealand|-43.9500|-176.5500",
        "Pacific/Chuuk|Micronesia|7.4167|151.7833",
        "Pacific/Easter|Chile|-27.1500|-109.4333",
        "Pacific/Efate|Vanuatu|-17.6667|168.4167",
        "Pacific/Fakaofo|Tokelau|-9.3667|-171.2333",
        "Pacific/Fiji|Fiji|-18.1333|178.4167",
        "Pacific/Funafuti|Tuvalu|-8.5167|179.2167",
        "Pacific/Galapagos|Ecuador|-0.9000|-89.6000",
        "Pacific/Gambier|French Polynesia|-23.1333|-134.9500",
        "Pacific/Guadalcanal|Solomon Islands|-9.5333|160.2000",
        "Pacific/Guam|Guam|13.4667|144.7500",
        "Pacific/Honolulu|United States|21.3069|-157.8583",
        "Pacific/Kanton|Kiribati|-2.7833|-171.7167",
        "Pacific/Kiritimati|Kiribati|1.8667|-157.3333",
        "Pacific/Kosrae|Micronesia|5.3167|162.9833",
        "Pacific/Kwajalein|Marshall Islands|9.0833|167.3333",
        "Pacific/Majuro|Marshall Islands|7.1500|171.2000",
        "Pacific/Marquesas|French Polynesia|-9.0000|-139.5000",
        "Pacific/Midway|US minor outlying islands|28.2167|-177.3667",
        "Pacific/Nauru|Nauru|-0.5167|166.9167",
        "Pacific/Niue|Niue|-19.0167|-169.9167",
        "Pacific/Norfolk|Norfolk Island|-29.0500|167.9667",
        "Pacific/Noumea|New Caledonia|-22.2667|166.4500",
        "Pacific/Pago_Pago|Samoa (American)|-14.2667|-170.7000",
        "Pacific/Palau|Palau|7.3333|134.4833",
        "Pacific/Pitcairn|Pitcairn|-25.0667|-130.0833",
        "Pacific/Pohnpei|Micronesia|6.9667|158.2167",
        "Pacific/Port_Moresby|Papua New Guinea|-9.5000|147.1667",
        "Pacific/Rarotonga|Cook Islands|-21.2333|-159.7667",
        "Pacific/Saipan|Northern Mariana Islands|15.2000|145.7500",
        "Pacific/Tahiti|French Polynesia|-17.5333|-149.5667",
        "Pacific/Tarawa|Kiribati|1.4167|173.0000",
        "Pacific/Tongatapu|Tonga|-21.1333|-175.2000",
        "Pacific/Wake|US minor outlying islands|19.2833|166.6167",
        "Pacific/Wallis|Wallis & Futuna|-13.3000|-176.1667",
    };

    private static UserLocation[] locations;
    private static String[] groupNames;
    private static int[] groupStarts;
    private static int[] groupCounts;

    private static synchronized void load() {
        if (locations != null)
            return;
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> starts = new ArrayList<>();
        ArrayList<Integer> counts = new ArrayList<>();
        names.add(OBSERVING_SITES_GROUP_NAME);
        starts.add(0);
        counts.add(0);

        UserLocation[] all = new UserLocation[PLACES.length];
        String currentRegion = null;
        for (int i = 0; i < PLACES.length; i++) {
            String[] fields = PLACES[i].split("\\|");
            String zoneID = fields[0];
            String region = zoneID.substring(0, zoneID.indexOf('/'));
            String city = zoneID.substring(zoneID.lastIndexOf('/') + 1).replace('_', ' ');

            UserLocation loc = new UserLocation();
            loc.group = fields[1];
            loc.locationName = city + ", " + fields[1];
            loc.latitude = Double.parseDouble(fields[2]);
            loc.longitude = Double.parseDouble(fields[3]);
            loc.altitude = 0.0;
            loc.timeZone = TimeZone.getTimeZone(zoneID).getRawOffset() / 3600000.0;
            all[i] = loc;

            if (!region.equals(currentRegion)) {
                currentRegion = region;
                names.add(regionName(region));
                starts.add(i);
                counts.add(0);
            }
            counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
        }

        groupNames = names.toArray(new String[0]);
        groupStarts = new int[starts.size()];
        groupCounts = new int[counts.size()];
        for (int g = 0; g < groupStarts.length; g++) {
            groupStarts[g] = starts.get(g);
            groupCounts[g] = counts.get(g);
        }
        locations = all;
    }

    private static String regionName(String region) {
        for (String[] pair : REGION_NAMES) {
            if (pair[0].equals(region))
                return pair[1];
        }
        return region;
    }

    /** Number of groups, group 0 included. */
    public static int countLocationGroups() {
        load();
        return groupNames.length;
    }

    /** The group's name, or "" for an index out of range. */
    public static String getLocationGroupName(int group) {
        load();
        return (group >= 0 && group < groupNames.length) ? groupNames[group] : "";
    }

    /** Index of the group's first location; 0 for an index out of range. */
    public static int getLocationGroupStart(int group) {
        load();
        return (group >= 0 && group < groupStarts.length) ? groupStarts[group] : 0;
    }

    /** Number of locations in the group; 0 for group 0 and for an index out of range. */
    public static int getLocationGroupCount(int group) {
        load();
        return (group >= 0 && group < groupCounts.length) ? groupCounts[group] : 0;
    }

    /** A copy of location number index, or null when there is none. */
    public static UserLocation getLocation(int index) {
        load();
        if (index < 0 || index >= locations.length)
            return null;
        return new UserLocation(locations[index]);
    }

    /**
     * Fills found with copies of the locations whose name contains target, ignoring case, in table
     * order; at most maxFound (and found.length) of them. Returns how many were found. An empty or
     * blank target finds nothing.
     */
    public static int findLocations(String target, UserLocation[] found, int maxFound) {
        load();
        if (target == null || found == null)
            return 0;
        String key = target.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty())
            return 0;
        int max = Math.min(maxFound, found.length);
        int numFound = 0;
        for (int i = 0; i < locations.length && numFound < max; i++) {
            if (locations[i].locationName.toLowerCase(Locale.ROOT).contains(key))
                found[numFound++] = new UserLocation(locations[i]);
        }
        return numFound;
    }

    /**
     * Puts into nearest[0] the built-in location nearest to the point at longitude lon and
     * latitude lat (radians, east and north positive), by great-circle distance. With copy true
     * the slot gets a new UserLocation that the caller may change; otherwise the slot's own
     * UserLocation (created when the slot is null) is overwritten with the found values.
     * Returns the index of the location found, or -1 when nearest has no slot.
     */
    public static int findNearestLocation(double lon, double lat, UserLocation[] nearest, boolean copy) {
        load();
        if (nearest == null || nearest.length == 0)
            return -1;
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        double sinLat = Math.sin(lat), cosLat = Math.cos(lat);
        for (int i = 0; i < locations.length; i++) {
            double lat2 = Math.toRadians(locations[i].latitude);
            double lon2 = Math.toRadians(locations[i].longitude);
            double cosDistance = sinLat * Math.sin(lat2) + cosLat * Math.cos(lat2) * Math.cos(lon - lon2);
            double distance = Math.acos(Math.max(-1.0, Math.min(1.0, cosDistance)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        if (best < 0)
            return -1;
        if (copy || nearest[0] == null) {
            nearest[0] = new UserLocation(locations[best]);
        } else {
            UserLocation out = nearest[0];
            UserLocation found = locations[best];
            out.locationName = found.locationName;
            out.group = found.group;
            out.latitude = found.latitude;
            out.longitude = found.longitude;
            out.altitude = found.altitude;
            out.timeZone = found.timeZone;
        }
        return best;
    }
}
