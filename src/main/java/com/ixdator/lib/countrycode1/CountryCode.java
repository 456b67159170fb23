/*
 * Maps mobile country codes (MCCs) to numeric country calling codes, maps those codes to country
 * names, and exposes a list of code and name pairs sorted by name. A static block fills both
 * static sparse tables and then builds the list from the name table, so every instance reads the
 * same shared data and the constructor does no work. getCountryCode turns an MCC into a calling
 * code, and getCountryCodeIndex turns that code into a position in the sorted list. An MCC or code
 * with no entry comes back as 0 or -1 rather than as an exception.
 */
package com.ixdator.lib.countrycode1;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryCode{
	/**
	 * Calling code to country name. When a key is put twice the later put replaces the earlier
	 * one, so 39 ends as Italy, 44 as United Kingdom, 7 as Russia and 599 as Saint Martin.
	 * SparseArray keeps its keys in ascending order, which fixes the order that
	 * setupCountryCodeList reads them in.
	 */
	private static final SparseArray<String> countryCodeMap = new SparseArray<String>();
	/**
	 * MCC to calling code. Several MCCs may share one code (404 and 405 both give 91), and a
	 * repeated MCC keeps only the value from its last put.
	 */
	private static final SparseIntArray mccToIsoMap = new SparseIntArray();
	/**
	 * Public and shared by all instances, so any change made through this field or through
	 * getCountryCodeList is seen everywhere, including by getCountryCodeIndex.
	 */
	public static final List<CountryCodeInfo> countryCodeList = new ArrayList<CountryCodeInfo>();
	
	static{
		// The name table must be filled before setupCountryCodeList runs, because the list is
		// built only from its entries. The MCC table is independent of both and could be filled at
		// any point in this block.
		populateCountryCodeMap();
		populateMccMap();
		setupCountryCodeList();
	}
	
	public CountryCode(){}
		
	/**
	 * Returns 0 for an MCC that has no entry, because SparseIntArray.get(int) falls back to 0. No
	 * country in the list has code 0, so callers can treat 0 as "unknown".
	 */
	public int getCountryCode(int mcc){
		Integer cc = mccToIsoMap.get(mcc);
		return cc==null?0:cc;
	}
	
	/**
	 * Returns the position of the first list entry whose code equals the MCC's code, or -1. For
	 * example, MCC 302 gives 1514, and the loop stops at the first Canada entry, because 1514
	 * sorts ahead of 1613 among the equal names. An unknown MCC gives code 0 and so always -1.
	 */
	public int getCountryCodeIndex(int mcc){
		int cc = getCountryCode(mcc);
		int i = 0;
		// Linear scan over the sorted list, because the list is ordered by name rather than by
		// code and cannot be searched by code.
		for(CountryCodeInfo c:countryCodeList){
			if(c.getCode()==cc){
				return i;
			}
			i++;
		}
		// Reached for code 0, and also for a code that the MCC table holds but the name table
		// lacks, such as 1599 from MCC 340.
		return -1;
	}
	
	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public List<CountryCodeInfo> getCountryCodeList(){
		return countryCodeList;
	}

	/**
	 * Copies every code and name pair from the name table into the list and then sorts it by
	 * country name. Each call appends all entries again without clearing the list, so the static
	 * block's single call is what gives one entry per code.
	 */
	public static void setupCountryCodeList(){
		int key;
		String val;
		CountryCodeInfo cci;
		// keyAt walks the keys in ascending numeric order. This is the order that entries with the
		// same name keep after the sort below.
		for(int i=0;i<countryCodeMap.size();i++){
			key = countryCodeMap.keyAt(i);
			val = countryCodeMap.get(key);
			cci = new CountryCodeInfo(key, val);
			countryCodeList.add(cci);
		}
		// Collections.sort is stable, so entries that share a name stay in ascending code order.
		// Canada gives 1514 then 1613, and Dominican Republic gives 1809, 1829, 1849.
		Collections.sort(countryCodeList, new Comparator<CountryCodeInfo>(){

			@Override
			public int compare(CountryCodeInfo lhs, CountryCodeInfo rhs) {
				// String.compareTo compares UTF-16 values and is case-sensitive. So "US Virgin
				// Islands" sorts before "Uganda", because 'S' (83) is less than 'g' (103).
				return lhs.getCountry().compareTo(rhs.getCountry());
			}
			
		});
	}

	/**
	 * Each MCC is mapped to a key of countryCodeMap so that its name can be found in the list.
	 * Only the last put for a repeated MCC survives.
	 */
	private static void populateMccMap(){
		mccToIsoMap.put(603,213);
		mccToIsoMap.put(544,1684);
		mccToIsoMap.put(213,376);
		mccToIsoMap.put(631,244);
		mccToIsoMap.put(365,1264);
		mccToIsoMap.put(344,1268);
		mccToIsoMap.put(722,54);
		mccToIsoMap.put(283,374);
		mccToIsoMap.put(363,297);
		mccToIsoMap.put(505,61);
		mccToIsoMap.put(232,43);
		mccToIsoMap.put(400,994);
		mccToIsoMap.put(364,1242);
		mccToIsoMap.put(426,973);
		mccToIsoMap.put(470,880);
		mccToIsoMap.put(342,1246);
		mccToIsoMap.put(257,375);
		mccToIsoMap.put(206,32);
		mccToIsoMap.put(702,501);
		mccToIsoMap.put(616,229);
		mccToIsoMap.put(350,1441);
		mccToIsoMap.put(402,975);
		mccToIsoMap.put(736,591);
		mccToIsoMap.put(218,387);
		mccToIsoMap.put(652,267);
		mccToIsoMap.put(724,55);
		mccToIsoMap.put(348,1284);
		mccToIsoMap.put(528,673);
		mccToIsoMap.put(284,359);
		mccToIsoMap.put(613,226);
		mccToIsoMap.put(414,95);
		mccToIsoMap.put(642,257);
		mccToIsoMap.put(456,855);
		mccToIsoMap.put(624,237);
		// The next put for MCC 302 replaces this value, so getCountryCode(302) returns 1514, not
		// 1613.
		mccToIsoMap.put(302,1613);
		mccToIsoMap.put(302,1514);
		mccToIsoMap.put(625,238);
		mccToIsoMap.put(346,1345);
		mccToIsoMap.put(623,236);
		mccToIsoMap.put(622,235);
		mccToIsoMap.put(730,56);
		mccToIsoMap.put(460,86);
		mccToIsoMap.put(732,57);
		mccToIsoMap.put(654,269);
		mccToIsoMap.put(548,682);
		mccToIsoMap.put(712,506);
		mccToIsoMap.put(219,385);
		mccToIsoMap.put(368,53);
		mccToIsoMap.put(280,357);
		mccToIsoMap.put(230,420);
		mccToIsoMap.put(630,243);
		mccToIsoMap.put(238,45);
		mccToIsoMap.put(638,253);
		mccToIsoMap.put(366,1767);
		// MCC 370 is put three times, and the last put wins, so it resolves to 1849. Codes 1809
		// and 1829 can then only be reached through the list itself.
		mccToIsoMap.put(370,1809);
		mccToIsoMap.put(370,1829);
		mccToIsoMap.put(370,1849);
		mccToIsoMap.put(740,593);
		mccToIsoMap.put(602,20);
		mccToIsoMap.put(706,503);
		mccToIsoMap.put(627,240);
		mccToIsoMap.put(657,291);
		mccToIsoMap.put(248,372);
		mccToIsoMap.put(636,251);
		mccToIsoMap.put(288,298);
		mccToIsoMap.put(542,679);
		mccToIsoMap.put(244,358);
		mccToIsoMap.put(208,33);
		mccToIsoMap.put(547,689);
		mccToIsoMap.put(628,241);
		mccToIsoMap.put(607,220);
		mccToIsoMap.put(282,995);
		mccToIsoMap.put(262,49);
		mccToIsoMap.put(620,233);
		mccToIsoMap.put(266,350);
		mccToIsoMap.put(202,30);
		mccToIsoMap.put(290,299);
		mccToIsoMap.put(352,1473);
		// MCC 310 is put again later with value 1, which replaces 1671, so getCountryCode(310)
		// returns 1.
		mccToIsoMap.put(310,1671);
		mccToIsoMap.put(704,502);
		mccToIsoMap.put(611,224);
		mccToIsoMap.put(632,245);
		mccToIsoMap.put(738,592);
		mccToIsoMap.put(372,509);
		mccToIsoMap.put(708,504);
		mccToIsoMap.put(454,852);
		mccToIsoMap.put(216,36);
		mccToIsoMap.put(274,354);
		mccToIsoMap.put(404,91);
		mccToIsoMap.put(405,91);
		mccToIsoMap.put(510,62);
		mccToIsoMap.put(432,98);
		mccToIsoMap.put(418,964);
		mccToIsoMap.put(272,353);
		mccToIsoMap.put(234,44);
		mccToIsoMap.put(425,972);
		mccToIsoMap.put(222,39);
		mccToIsoMap.put(612,225);
		mccToIsoMap.put(338,1876);
		mccToIsoMap.put(440,81);
		mccToIsoMap.put(416,962);
		// MCCs 401 and 250 both map to 7, and the name table holds a single entry for 7, so both
		// reach the same list position.
		mccToIsoMap.put(401,7);
		mccToIsoMap.put(639,254);
		mccToIsoMap.put(545,686);
		mccToIsoMap.put(419,965);
		mccToIsoMap.put(437,996);
		mccToIsoMap.put(457,856);
		mccToIsoMap.put(247,371);
		mccToIsoMap.put(415,961);
		mccToIsoMap.put(651,266);
		mccToIsoMap.put(618,231);
		mccToIsoMap.put(606,218);
		mccToIsoMap.put(295,423);
		mccToIsoMap.put(246,370);
		mccToIsoMap.put(270,352);
		mccToIsoMap.put(455,853);
		mccToIsoMap.put(294,389);
		mccToIsoMap.put(646,261);
		mccToIsoMap.put(650,265);
		mccToIsoMap.put(502,60);
		mccToIsoMap.put(472,960);
		mccToIsoMap.put(610,223);
		mccToIsoMap.put(278,356);
		mccToIsoMap.put(609,222);
		mccToIsoMap.put(617,230);
		mccToIsoMap.put(334,52);
		mccToIsoMap.put(550,691);
		mccToIsoMap.put(259,373);
		mccToIsoMap.put(212,377);
		mccToIsoMap.put(428,976);
		mccToIsoMap.put(297,382);
		mccToIsoMap.put(354,1664);
		mccToIsoMap.put(604,212);
		mccToIsoMap.put(643,258);
		mccToIsoMap.put(649,264);
		mccToIsoMap.put(429,977);
		mccToIsoMap.put(204,31);
		mccToIsoMap.put(362,599);
		mccToIsoMap.put(546,687);
		mccToIsoMap.put(530,64);
		mccToIsoMap.put(710,505);
		mccToIsoMap.put(614,227);
		mccToIsoMap.put(621,234);
		mccToIsoMap.put(467,850);
		mccToIsoMap.put(242,47);
		mccToIsoMap.put(422,968);
		mccToIsoMap.put(410,92);
		mccToIsoMap.put(552,680);
		mccToIsoMap.put(714,507);
		mccToIsoMap.put(537,675);
		mccToIsoMap.put(744,595);
		mccToIsoMap.put(716,51);
		mccToIsoMap.put(515,63);
		mccToIsoMap.put(260,48);
		mccToIsoMap.put(268,351);
		mccToIsoMap.put(330,1);
		mccToIsoMap.put(427,974);
		mccToIsoMap.put(629,242);
		mccToIsoMap.put(226,40);
		mccToIsoMap.put(250,7);
		mccToIsoMap.put(635,250);
		// Replaced by the later put of 1599 for MCC 340. 1599 has no name entry, so
		// getCountryCodeIndex(340) returns -1.
		mccToIsoMap.put(340,590);
		mccToIsoMap.put(658,290);
		mccToIsoMap.put(356,1869);
		mccToIsoMap.put(358,1758);
		mccToIsoMap.put(340,1599);
		mccToIsoMap.put(308,508);
		mccToIsoMap.put(360,1784);
		mccToIsoMap.put(549,685);
		mccToIsoMap.put(626,239);
		mccToIsoMap.put(420,966);
		mccToIsoMap.put(608,221);
		mccToIsoMap.put(220,381);
		mccToIsoMap.put(633,248);
		mccToIsoMap.put(619,232);
		mccToIsoMap.put(525,65);
		mccToIsoMap.put(231,421);
		mccToIsoMap.put(293,386);
		mccToIsoMap.put(540,677);
		mccToIsoMap.put(637,252);
		mccToIsoMap.put(655,27);
		mccToIsoMap.put(450,82);
		mccToIsoMap.put(214,34);
		mccToIsoMap.put(413,94);
		mccToIsoMap.put(634,249);
		mccToIsoMap.put(746,597);
		mccToIsoMap.put(653,268);
		mccToIsoMap.put(240,46);
		mccToIsoMap.put(228,41);
		mccToIsoMap.put(417,963);
		mccToIsoMap.put(466,886);
		mccToIsoMap.put(436,992);
		mccToIsoMap.put(640,255);
		mccToIsoMap.put(520,66);
		mccToIsoMap.put(514,670);
		mccToIsoMap.put(615,228);
		mccToIsoMap.put(539,676);
		mccToIsoMap.put(374,1868);
		mccToIsoMap.put(605,216);
		mccToIsoMap.put(286,90);
		mccToIsoMap.put(438,993);
		mccToIsoMap.put(376,1649);
		mccToIsoMap.put(641,256);
		mccToIsoMap.put(255,380);
		mccToIsoMap.put(424,971);
		// Same key and value as the earlier put for 234, so the table is unchanged.
		mccToIsoMap.put(234,44);
		mccToIsoMap.put(310,1);
		mccToIsoMap.put(748,598);
		mccToIsoMap.put(332,1340);
		mccToIsoMap.put(434,998);
		mccToIsoMap.put(541,678);
		mccToIsoMap.put(734,58);
		mccToIsoMap.put(452,84);
		mccToIsoMap.put(421,967);
		mccToIsoMap.put(645,260);
		mccToIsoMap.put(648,263);
	}

	/**
	 * Each key appears once in the final table. Names may repeat under different keys, as Canada
	 * and Dominican Republic do, and each such key becomes its own list entry. Keys such as 1787
	 * and 1721 have names here, but no MCC maps to them.
	 */
	private static void populateCountryCodeMap(){		
		countryCodeMap.put(213, "Algeria");
		countryCodeMap.put(1684, "American Samoa");
		countryCodeMap.put(376, "Andorra");
		countryCodeMap.put(244, "Angola");
		countryCodeMap.put(1264, "Anguilla");
		countryCodeMap.put(1268, "Antigua and Barbuda");
		countryCodeMap.put(54, "Argentina");
		countryCodeMap.put(374, "Armenia");
		countryCodeMap.put(297, "Aruba");
		countryCodeMap.put(61, "Australia");
		countryCodeMap.put(43, "Austria");
		countryCodeMap.put(994, "Azerbaijan");
		countryCodeMap.put(1242, "Bahamas");
		countryCodeMap.put(973, "Bahrain");
		countryCodeMap.put(880, "Bangladesh");
		countryCodeMap.put(1246, "Barbados");
		countryCodeMap.put(375, "Belarus");
		countryCodeMap.put(32, "Belgium");
		countryCodeMap.put(501, "Belize");
		countryCodeMap.put(229, "Benin");
		countryCodeMap.put(1441, "Bermuda");
		countryCodeMap.put(975, "Bhutan");
		countryCodeMap.put(591, "Bolivia");
		countryCodeMap.put(387, "Bosnia and Herzegovina");
		countryCodeMap.put(267, "Botswana");
		countryCodeMap.put(55, "Brazil");
		countryCodeMap.put(1284, "British Virgin Islands");
		countryCodeMap.put(673, "Brunei");
		countryCodeMap.put(359, "Bulgaria");
		countryCodeMap.put(226, "Burkina Faso");
		countryCodeMap.put(95, "Burma (Myanmar)");
		countryCodeMap.put(257, "Burundi");
		countryCodeMap.put(855, "Cambodia");
		countryCodeMap.put(237, "Cameroon");
		// Two keys with the same name produce two separate "Canada" entries in the list.
		countryCodeMap.put(1613, "Canada");
		countryCodeMap.put(1514, "Canada");
		countryCodeMap.put(238, "Cape Verde");
		countryCodeMap.put(1345, "Cayman Islands");
		countryCodeMap.put(236, "Central African Republic");
		countryCodeMap.put(235, "Chad");
		countryCodeMap.put(56, "Chile");
		countryCodeMap.put(86, "China");
		countryCodeMap.put(57, "Colombia");
		countryCodeMap.put(269, "Comoros");
		countryCodeMap.put(682, "Cook Islands");
		countryCodeMap.put(506, "Costa Rica");
		countryCodeMap.put(385, "Croatia");
		countryCodeMap.put(53, "Cuba");
		countryCodeMap.put(357, "Cyprus");
		countryCodeMap.put(420, "Czech Republic");
		countryCodeMap.put(243, "Democratic Republic of the Congo");
		countryCodeMap.put(45, "Denmark");
		countryCodeMap.put(253, "Djibouti");
		countryCodeMap.put(1767, "Dominica");
		countryCodeMap.put(1809, "Dominican Republic");
		countryCodeMap.put(1829, "Dominican Republic");
		countryCodeMap.put(1849, "Dominican Republic");
		countryCodeMap.put(593, "Ecuador");
		countryCodeMap.put(20, "Egypt");
		countryCodeMap.put(503, "El Salvador");
		countryCodeMap.put(240, "Equatorial Guinea");
		countryCodeMap.put(291, "Eritrea");
		countryCodeMap.put(372, "Estonia");
		countryCodeMap.put(251, "Ethiopia");
		countryCodeMap.put(298, "Faroe Islands");
		countryCodeMap.put(679, "Fiji");
		countryCodeMap.put(358, "Finland");
		countryCodeMap.put(33, "France");
		countryCodeMap.put(689, "French Polynesia");
		countryCodeMap.put(241, "Gabon");
		countryCodeMap.put(220, "Gambia");
		countryCodeMap.put(995, "Georgia");
		countryCodeMap.put(49, "Germany");
		countryCodeMap.put(233, "Ghana");
		countryCodeMap.put(350, "Gibraltar");
		countryCodeMap.put(30, "Greece");
		countryCodeMap.put(299, "Greenland");
		countryCodeMap.put(1473, "Grenada");
		countryCodeMap.put(1671, "Guam");
		countryCodeMap.put(502, "Guatemala");
		countryCodeMap.put(224, "Guinea");
		countryCodeMap.put(245, "Guinea-Bissau");
		countryCodeMap.put(592, "Guyana");
		countryCodeMap.put(509, "Haiti");
		// Replaced by the later put for key 39, so this name never reaches the list.
		countryCodeMap.put(39, "Holy See (Vatican City)");
		countryCodeMap.put(504, "Honduras");
		countryCodeMap.put(852, "Hong Kong");
		countryCodeMap.put(36, "Hungary");
		countryCodeMap.put(354, "Iceland");
		countryCodeMap.put(91, "India");
		countryCodeMap.put(62, "Indonesia");
		countryCodeMap.put(98, "Iran");
		countryCodeMap.put(964, "Iraq");
		countryCodeMap.put(353, "Ireland");
		// Replaced by the later put for key 44.
		countryCodeMap.put(44, "Isle of Man");
		countryCodeMap.put(972, "Israel");
		countryCodeMap.put(39, "Italy");
		countryCodeMap.put(225, "Ivory Coast");
		countryCodeMap.put(1876, "Jamaica");
		countryCodeMap.put(81, "Japan");
		countryCodeMap.put(962, "Jordan");
		// Replaced by the later put for key 7.
		countryCodeMap.put(7, "Kazakhstan");
		countryCodeMap.put(254, "Kenya");
		countryCodeMap.put(686, "Kiribati");
		countryCodeMap.put(965, "Kuwait");
		countryCodeMap.put(996, "Kyrgyzstan");
		countryCodeMap.put(856, "Laos");
		countryCodeMap.put(371, "Latvia");
		countryCodeMap.put(961, "Lebanon");
		countryCodeMap.put(266, "Lesotho");
		countryCodeMap.put(231, "Liberia");
		countryCodeMap.put(218, "Libya");
		countryCodeMap.put(423, "Liechtenstein");
		countryCodeMap.put(370, "Lithuania");
		countryCodeMap.put(352, "Luxembourg");
		countryCodeMap.put(853, "Macau");
		countryCodeMap.put(389, "Macedonia");
		countryCodeMap.put(261, "Madagascar");
		countryCodeMap.put(265, "Malawi");
		countryCodeMap.put(60, "Malaysia");
		countryCodeMap.put(960, "Maldives");
		countryCodeMap.put(223, "Mali");
		countryCodeMap.put(356, "Malta");
		countryCodeMap.put(222, "Mauritania");
		countryCodeMap.put(230, "Mauritius");
		countryCodeMap.put(52, "Mexico");
		countryCodeMap.put(691, "Micronesia");
		countryCodeMap.put(373, "Moldova");
		countryCodeMap.put(377, "Monaco");
		countryCodeMap.put(976, "Mongolia");
		countryCodeMap.put(382, "Montenegro");
		countryCodeMap.put(1664, "Montserrat");
		countryCodeMap.put(212, "Morocco");
		countryCodeMap.put(258, "Mozambique");
		countryCodeMap.put(264, "Namibia");
		countryCodeMap.put(977, "Nepal");
		countryCodeMap.put(31, "Netherlands");
		// Replaced by the later put for key 599.
		countryCodeMap.put(599, "Netherlands Antilles");
		countryCodeMap.put(687, "New Caledonia");
		countryCodeMap.put(64, "New Zealand");
		countryCodeMap.put(505, "Nicaragua");
		countryCodeMap.put(227, "Niger");
		countryCodeMap.put(234, "Nigeria");
		countryCodeMap.put(850, "North Korea");
		countryCodeMap.put(47, "Norway");
		countryCodeMap.put(968, "Oman");
		countryCodeMap.put(92, "Pakistan");
		countryCodeMap.put(680, "Palau");
		countryCodeMap.put(507, "Panama");
		countryCodeMap.put(675, "Papua New Guinea");
		countryCodeMap.put(595, "Paraguay");
		countryCodeMap.put(51, "Peru");
		countryCodeMap.put(63, "Philippines");
		countryCodeMap.put(48, "Poland");
		countryCodeMap.put(351, "Portugal");
		countryCodeMap.put(1787, "Puerto Rico");
		countryCodeMap.put(974, "Qatar");
		countryCodeMap.put(242, "Republic of the Congo");
		countryCodeMap.put(40, "Romania");
		countryCodeMap.put(7, "Russia");
		countryCodeMap.put(250, "Rwanda");
		countryCodeMap.put(590, "Saint Barthelemy");
		countryCodeMap.put(290, "Saint Helena");
		countryCodeMap.put(1869, "Saint Kitts and Nevis");
		countryCodeMap.put(1758, "Saint Lucia");
		countryCodeMap.put(1721, "Saint Maarten");
		countryCodeMap.put(599, "Saint Martin");
		countryCodeMap.put(508, "Saint Pierre and Miquelon");
		countryCodeMap.put(1784, "Saint Vincent and the Grenadines");
		countryCodeMap.put(685, "Samoa");
		countryCodeMap.put(239, "Sao Tome and Principe");
		countryCodeMap.put(966, "Saudi Arabia");
		countryCodeMap.put(221, "Senegal");
		countryCodeMap.put(381, "Serbia");
		countryCodeMap.put(248, "Seychelles");
		countryCodeMap.put(232, "Sierra Leone");
		countryCodeMap.put(65, "Singapore");
		countryCodeMap.put(421, "Slovakia");
		countryCodeMap.put(386, "Slovenia");
		countryCodeMap.put(677, "Solomon Islands");
		countryCodeMap.put(252, "Somalia");
		countryCodeMap.put(27, "South Africa");
		countryCodeMap.put(82, "South Korea");
		countryCodeMap.put(34, "Spain");
		countryCodeMap.put(94, "Sri Lanka");
		countryCodeMap.put(249, "Sudan");
		countryCodeMap.put(597, "Suriname");
		countryCodeMap.put(268, "Swaziland");
		countryCodeMap.put(46, "Sweden");
		countryCodeMap.put(41, "Switzerland");
		countryCodeMap.put(963, "Syria");
		countryCodeMap.put(886, "Taiwan");
		countryCodeMap.put(992, "Tajikistan");
		countryCodeMap.put(255, "Tanzania");
		countryCodeMap.put(66, "Thailand");
		countryCodeMap.put(670, "Timor-Leste");
		countryCodeMap.put(228, "Togo");
		countryCodeMap.put(676, "Tonga");
		countryCodeMap.put(1868, "Trinidad and Tobago");
		countryCodeMap.put(216, "Tunisia");
		countryCodeMap.put(90, "Turkey");
		countryCodeMap.put(993, "Turkmenistan");
		countryCodeMap.put(1649, "Turks and Caicos Islands");
		countryCodeMap.put(256, "Uganda");
		countryCodeMap.put(380, "Ukraine");
		countryCodeMap.put(971, "United Arab Emirates");
		countryCodeMap.put(44, "United Kingdom");
		countryCodeMap.put(1, "United States");
		countryCodeMap.put(598, "Uruguay");
		countryCodeMap.put(1340, "US Virgin Islands");
		countryCodeMap.put(998, "Uzbekistan");
		countryCodeMap.put(678, "Vanuatu");
		countryCodeMap.put(58, "Venezuela");
		countryCodeMap.put(84, "Vietnam");
		countryCodeMap.put(967, "Yemen");
		countryCodeMap.put(260, "Zambia");
		countryCodeMap.put(263, "Zimbabwe");
	}
}
