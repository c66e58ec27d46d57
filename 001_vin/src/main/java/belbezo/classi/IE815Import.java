/*
 * Gathers the parts of one import record: five header strings in JavaFX properties, references to
 * many sub-objects with one field per part, and a list of body entries. The constructor decides up
 * front which parts exist. The header strings and seven sub-objects start with empty-string
 * values, the delivery place trader comes from its field initializer, and every other part stays
 * null until a setter supplies it. Getters hand back the stored references and setters store the
 * given ones, so callers share and mutate the same objects.
 */
package belbezo.classi;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class IE815Import {

	/**
	 * Header values wrapped in JavaFX properties and exposed only as plain Strings through the
	 * column_ getters and setters.
	 */
	SimpleStringProperty column_MessageSender;
	SimpleStringProperty column_MessageRecipient;
	SimpleStringProperty column_DateOfPreparation;
	SimpleStringProperty column_TimeOfPreparation;
	SimpleStringProperty column_MessageIdentifier;

	/**
	 * Each field shares its type's name. Inside this class, a bare name such as Ead in an
	 * expression refers to the field, not the type, while after new or in a declaration it still
	 * names the type.
	 */
	ConsigneeTrader ConsigneeTrader;
	ExciseMovementEad ExciseMovementEad;
	ConsignorTrader ConsignorTrader;
	PlaceOfDispatchTrader PlaceOfDispatchTrader;
	DispatchImportOffice DispatchImportOffice;
	
	CompetentAuthorityDispatchOffice CompetentAuthorityDispatchOffice;
	Ead Ead;
	HeaderEad HeaderEad;
	MovementGuarantee MovementGuarantee;
	/**
	 * Body entries are kept as the caller's list itself, not a copy, and stay null until
	 * setBodyEad runs.
	 */
	List<BodyEad> BodyEad;
	TransportDetails TransportDetails;
	ComplementaryInformation ComplementaryInformation;
	/**
	 * Only this part has a field initializer, and the constructor never reassigns it, so it is
	 * non-null on every new instance.
	 */
	DeliveryPlaceTrader DeliveryPlaceTrader = new DeliveryPlaceTrader();
	
	DispatchImportOfficeType DispatchImportOfficeType;
	ComplementConsigneeTraderType ComplementConsigneeTraderType;
	DeliveryPlaceTraderType DeliveryPlaceTraderType;
	DeliveryPlaceCustomsOfficeType DeliveryPlaceCustomsOfficeType;
	TransportArrangerTraderType TransportArrangerTraderType;
	FirstTransporterTraderType FirstTransporterTraderType;
	
	TransportModeType TransportModeType;
	ComplementConsigneeTrader ComplementConsigneeTrader;

	/**
	 * Null on a fresh instance, since the constructor clears it; callers must check before use.
	 */
	public DispatchImportOffice getDispatchImportOffice() {
		return DispatchImportOffice;
	}

	/**
	 * The parameter is lower-case, so the bare capitalised name on the left is the field, and no
	 * this. is needed.
	 */
	public void setDispatchImportOffice(DispatchImportOffice dispatchImportOffice) {
		DispatchImportOffice = dispatchImportOffice;
	}

	public DeliveryPlaceTrader getDeliveryPlaceTrader() {
		return DeliveryPlaceTrader;
	}

	public void setDeliveryPlaceTrader(DeliveryPlaceTrader deliveryPlaceTrader) {
		DeliveryPlaceTrader = deliveryPlaceTrader;
	}
	

	public DeliveryPlaceTraderType getDeliveryPlaceTraderType() {
		return DeliveryPlaceTraderType;
	}

	public void setDeliveryPlaceTraderType(DeliveryPlaceTraderType deliveryPlaceTraderType) {
		DeliveryPlaceTraderType = deliveryPlaceTraderType;
	}

	public DeliveryPlaceCustomsOfficeType getDeliveryPlaceCustomsOfficeType() {
		return DeliveryPlaceCustomsOfficeType;
	}

	public void setDeliveryPlaceCustomsOfficeType(DeliveryPlaceCustomsOfficeType deliveryPlaceCustomsOfficeType) {
		DeliveryPlaceCustomsOfficeType = deliveryPlaceCustomsOfficeType;
	}

	/**
	 * Field initializers run before this body, so DeliveryPlaceTrader is already built and is left
	 * alone here.
	 */
	public IE815Import() {
		this.column_MessageSender = new SimpleStringProperty("");
		this.column_MessageRecipient = new SimpleStringProperty("");
		this.column_DateOfPreparation = new SimpleStringProperty("");
		this.column_TimeOfPreparation = new SimpleStringProperty("");
		this.column_MessageIdentifier = new SimpleStringProperty("");

		// These seven parts are present after construction, each built from empty strings, so
		// their getters need no null check until a setter stores null.
		this.ConsigneeTrader = new ConsigneeTrader("","","","","");
		this.ExciseMovementEad = new ExciseMovementEad();
		this.ConsignorTrader = new ConsignorTrader("","","","","");
		this.PlaceOfDispatchTrader = new PlaceOfDispatchTrader("",
				"","","","");
		this.CompetentAuthorityDispatchOffice = new CompetentAuthorityDispatchOffice("");
		this.Ead = new Ead("",
				"","","","","");
		this.HeaderEad = new HeaderEad("","","","","");
		// From here on every part is set to null; these assignments match the default, but they
		// list which getters can return null.
		this.MovementGuarantee = null;
		this.BodyEad = null;
		this.TransportDetails = null;
		this.ComplementaryInformation = null;
		this.TransportModeType = null;
		this.DispatchImportOfficeType = null;
		this.ComplementConsigneeTraderType = null;
		this.DeliveryPlaceTraderType = null;
		this.DeliveryPlaceCustomsOfficeType = null;
		
		this.TransportArrangerTraderType = null;
		this.FirstTransporterTraderType = null;
		
		// Set without this., which works because no parameter or local variable shadows these
		// names.
		DispatchImportOffice = null;
		ComplementConsigneeTrader = null;
		
	}

	public ComplementConsigneeTrader getComplementConsigneeTrader() {
		return ComplementConsigneeTrader;
	}

	public void setComplementConsigneeTrader(ComplementConsigneeTrader complementConsigneeTrader) {
		ComplementConsigneeTrader = complementConsigneeTrader;
	}

	public FirstTransporterTraderType getFirstTransporterTraderType() {
		return FirstTransporterTraderType;
	}

	public void setFirstTransporterTraderType(FirstTransporterTraderType firstTransporterTraderType) {
		FirstTransporterTraderType = firstTransporterTraderType;
	}

	public TransportArrangerTraderType getTransportArrangerTraderType() {
		return TransportArrangerTraderType;
	}

	public void setTransportArrangerTraderType(TransportArrangerTraderType transportArrangerTraderType) {
		TransportArrangerTraderType = transportArrangerTraderType;
	}

	public ComplementConsigneeTraderType getComplementConsigneeTraderType() {
		return ComplementConsigneeTraderType;
	}

	public void setComplementConsigneeTraderType(ComplementConsigneeTraderType complementConsigneeTraderType) {
		ComplementConsigneeTraderType = complementConsigneeTraderType;
	}

	public DispatchImportOfficeType getDispatchImportOfficeType() {
		return DispatchImportOfficeType;
	}

	public void setDispatchImportOfficeType(DispatchImportOfficeType dispatchImportOfficeType) {
		DispatchImportOfficeType = dispatchImportOfficeType;
	}

	/**
	 * Named getTransportMode, but it reads the TransportModeType field, which starts null.
	 */
	public TransportModeType getTransportMode() {
		return TransportModeType;
	}

	public void setTransportMode(TransportModeType transportMode) {
		TransportModeType = transportMode;
	}

	public String getColumn_MessageSender() {
		return column_MessageSender.get();
	}

	/**
	 * Stores a new property rather than updating the existing one; getColumn_MessageSender then
	 * returns the new value, or null if null was given.
	 */
	public void setColumn_MessageSender(String column_MessageSender) {
		this.column_MessageSender = new SimpleStringProperty(column_MessageSender);
	}

	public String getColumn_MessageRecipient() {
		return column_MessageRecipient.get();
	}

	public void setColumn_MessageRecipient(String column_MessageRecipient) {
		this.column_MessageRecipient = new SimpleStringProperty(column_MessageRecipient);
	}

	public String getColumn_DateOfPreparation() {
		return column_DateOfPreparation.get();
	}

	public void setColumn_DateOfPreparation(String column_DateOfPreparation) {
		this.column_DateOfPreparation = new SimpleStringProperty(column_DateOfPreparation);

	}

	public String getColumn_TimeOfPreparation() {
		return column_TimeOfPreparation.get();
	}

	public void setColumn_TimeOfPreparation(String column_TimeOfPreparation) {
		this.column_TimeOfPreparation = new SimpleStringProperty(column_TimeOfPreparation);
	}

	public String getColumn_MessageIdentifier() {
		return column_MessageIdentifier.get();
	}

	public void setColumn_MessageIdentifier(String column_MessageIdentifier) {
		this.column_MessageIdentifier = new SimpleStringProperty(column_MessageIdentifier);
	}

	/**
	 * Present from construction unless a caller replaces it with null through the setter.
	 */
	public ConsigneeTrader getConsigneeTrader() {
		return ConsigneeTrader;
	}

	public void setConsigneeTrader(ConsigneeTrader consigneeTrader) {
		ConsigneeTrader = consigneeTrader;
	}


	public ExciseMovementEad getExciseMovementEad() {
		return ExciseMovementEad;
	}


	public void setExciseMovementEad(ExciseMovementEad exciseMovementEad) {
		ExciseMovementEad = exciseMovementEad;
	}


	public ConsignorTrader getConsignorTrader() {
		return ConsignorTrader;
	}


	public void setConsignorTrader(ConsignorTrader consignorTrader) {
		ConsignorTrader = consignorTrader;
	}


	public PlaceOfDispatchTrader getPlaceOfDispatchTrader() {
		return PlaceOfDispatchTrader;
	}


	public void setPlaceOfDispatchTrader(PlaceOfDispatchTrader placeOfDispatchTrader) {
		PlaceOfDispatchTrader = placeOfDispatchTrader;
	}

	public CompetentAuthorityDispatchOffice getCompetentAuthorityDispatchOffice() {
		return CompetentAuthorityDispatchOffice;
	}

	public void setCompetentAuthorityDispatchOffice(CompetentAuthorityDispatchOffice competentAuthorityDispatchOffice) {
		CompetentAuthorityDispatchOffice = competentAuthorityDispatchOffice;
	}

	public Ead getEad() {
		return Ead;
	}

	public void setEad(Ead ead) {
		Ead = ead;
	}

	/**
	 * This header part is built with five empty strings; setHeaderEad swaps the whole object.
	 */
	public HeaderEad getHeaderEad() {
		return HeaderEad;
	}

	public void setHeaderEad(HeaderEad headerEad) {
		HeaderEad = headerEad;
	}

	public MovementGuarantee getMovementGuarantee() {
		return MovementGuarantee;
	}

	public void setMovementGuarantee(MovementGuarantee movementGuarantee) {
		MovementGuarantee = movementGuarantee;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it alter this object's
	 * body entries.
	 */
	public List<BodyEad> getBodyEad() {
		return BodyEad;
	}

	public void setBodyEad(List<BodyEad> bodyEad) {
		BodyEad = bodyEad;
	}

	/**
	 * Null until setTransportDetails is called.
	 */
	public TransportDetails getTransportDetails() {
		return TransportDetails;
	}

	public void setTransportDetails(TransportDetails transportDetails) {
		TransportDetails = transportDetails;
	}

	public ComplementaryInformation getComplementaryInformation() {
		return ComplementaryInformation;
	}

	/**
	 * Accepts null, which returns this part to its constructed state.
	 */
	public void setComplementaryInformation(ComplementaryInformation complementaryInformation) {
		ComplementaryInformation = complementaryInformation;
	}
	
	
	
	
}
