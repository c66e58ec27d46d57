/*
 * Plain holder of seven strings for a trader's identity and address. All seven are set to empty
 * strings on construction and changed one at a time through the setters.
 */
package belbezo.classi;

public class FirstTransporterTraderType {
			
		String VatNumber;
		String TraderName;
		String StreetName;
		String StreetNumber;
		String Postcode;
		String City;
		/**
		 * Lower-case unlike the other fields; its accessors are still named getLanguage and
		 * setLanguage.
		 */
		String language;
		
		/**
		 * Starting every field at "" lets callers read or concatenate any value without a null
		 * check, until a setter stores null.
		 */
		public FirstTransporterTraderType() {
			this.VatNumber = "";
			this.TraderName = "";
			this.StreetName = "";
			this.StreetNumber = "";
			this.Postcode = "";
			this.City = "";
			this.language = "";
		}

		public String getVatNumber() {
			return VatNumber;
		}

		public void setVatNumber(String VatNumber) {
			this.VatNumber = VatNumber;
		}

		public String getTraderName() {
			return TraderName;
		}

		public void setTraderName(String TraderName) {
			this.TraderName = TraderName;
		}

		public String getStreetName() {
			return StreetName;
		}

		public void setStreetName(String StreetName) {
			this.StreetName = StreetName;
		}

		public String getStreetNumber() {
			return StreetNumber;
		}

		public void setStreetNumber(String StreetNumber) {
			this.StreetNumber = StreetNumber;
		}

		public String getPostcode() {
			return Postcode;
		}

		public void setPostcode(String Postcode) {
			this.Postcode = Postcode;
		}

		public String getCity() {
			return City;
		}

		public void setCity(String City) {
			this.City = City;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}


		

}
